/*
 * Carries the library and a numeric theme id for opening a theme page. find turns a string id into
 * a model, and getLabel gives a fixed label instead of one taken from the instance.
 */
package initpara;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.library.LibraryItem;
import reader.model.BaseEntry;

/**
 * Opens one theme of the store's "Theme" page.
 */
public class ThemeModel extends BaseEntry implements BaseEntry.Labeled {
    @NonNull public final LibraryItem library;
    public final int themeId;

    public ThemeModel(@NonNull LibraryItem library, int themeId) {
        this.library = library;
        this.themeId = themeId;
    }

    /**
     * @return null when themeId is not a number
     */
    @Nullable
    public static ThemeModel find(@NonNull LibraryItem library, @NonNull String themeId) {
        try {
            // Integer.parseInt takes an optional sign, so "-3" gives theme -3; an empty string,
            // "3a" or a number beyond int range throws and ends in null.
            return new ThemeModel(library, Integer.parseInt(themeId));
        } catch (NumberFormatException e) {
            Log.e("Dana-E", "ThemeModel.find(): e = " + e);
            return null;
        }
    }

    @NonNull
    @Override
    public String getLabel() {
        // The label is constant, so themes with different ids all give the same label.
        return "Theme";
    }
}
