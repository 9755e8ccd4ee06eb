package app.model3;

import androidx.annotation.NonNull;

/**
 * One downloadable file of a borrowed book, as the shelf, the downloads and the readers handle it.
 */
public interface Book
{
    int getBookId();

    int getItemId();

    /** The kind of book: "B" book, "M" magazine, "N" newspaper, "F" ... as the library names it. */
    @NonNull String getSort();
}
