package app.catalog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import app.library2.LibraryData;
import app.model3.Book;
import app.util3.AppContext;

/**
 * Category and sub-category of the opened book.
 */
public class ExportInfo {
    public @Nullable
    String category;
    public @Nullable
    String subCategory;

    public static @NonNull ExportInfo of(final @NonNull AppContext app, final @NonNull Book source) {
        final ExportInfo info = new ExportInfo();

        // APP_TYPE_2B fills both fields, and every other type fills only category. Both branches
        // need source to be a LendFormat.
        if (app.getAppType() == AppContext.APP_TYPE_2B) {
            final LibraryData.LendBook lendBook = ((LibraryData.LendFormat) source).lendBook;
            info.category = lendBook.mainCategory;
            info.subCategory = lendBook.subCategory;
        } else {
            info.category = ((LibraryData.LendFormat) Objects.requireNonNull(source)).lendBook.mainCategory;
        }

        return info;
    }
}
