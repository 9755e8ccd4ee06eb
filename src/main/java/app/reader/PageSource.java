package app.reader;

import androidx.annotation.NonNull;

import app.util4.StringHelper;

/**
 * A position to start a chapter at: the scroll offsets x and y, and whether the page scrolls
 * there directly.
 */
public class PageSource {
    public final int x;
    public final int y;
    public final boolean useDirectScroll;

    public PageSource(int x, int y, boolean useDirectScroll) {
        this.x = x;
        this.y = y;
        this.useDirectScroll = useDirectScroll;
    }

    @NonNull
    @Override
    public String toString() {
        return StringHelper.arrayToString(x, y, useDirectScroll);
    }
}
