/*
 * Tracks a paging position: current starts at 1, and advance() moves it forward one page. The
 * string getters give current and max as decimal text.
 */
package app.api2;

import androidx.annotation.NonNull;

import app.util3.AppContext;
import app.util4.StringHelper;

public abstract class PagingState {
    public int current = 1;
    public int max = DEFAULT_MAX;

    /**
     * Read once, when the class loads, from AppContext; each new instance starts with this max.
     */
    public static final int DEFAULT_MAX = AppContext.getDefaultPageMax();

    @NonNull
    public String getMaxString() { return String.valueOf(max); }

    @NonNull
    public String getCurrentString() { return String.valueOf(current); }

    public void advance() { ++current; }

    @NonNull
    @Override
    public String toString() {
        return StringHelper.arrayToString(current, max);
    }
}
