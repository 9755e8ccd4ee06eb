/*
 * Shelf entry for a lent book, built from its EPUB and PDF formats and tied to a library uid and
 * name. Most getters read from the LendBook of whichever format getAvailableFile returns.
 * getSessionId returns the stored book's publisher field. isSameBook compares uid, library name
 * and then the LendBook's own isSameBook.
 */
package app.shelf;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.library2.LibraryData;
import app.model3.AuthItem;

import com.galmebex.readlib.v3.model.shelf.AbsShelfBook;

public class EpubShelfBook extends AbsShelfBook<LibraryData.LendFormat> implements AuthItem {

    @NonNull public final String uid;
    @NonNull public final String libName;
    @NonNull public final LibraryData.LendBook book;

    @Override
    public int getSpacing() {
        final LibraryData.LendFormat format = this.getAvailableFile();
        // The spacing is the itemId of the format getAvailableFile returns.
        return format.itemId;
    }

    public EpubShelfBook(@NonNull final LibraryData.LendBook book, @NonNull final String uid, @NonNull final String libraryName) throws SetShelfBookException {
        // Both formats go to the base class; its constructor is where SetShelfBookException can
        // come from.
        super(book.epubFormat, book.pdfFormat);

        this.uid = uid;
        this.libName = libraryName;

        this.book = book;
    }

    @Override
    @NonNull
    public String getSessionId() {
        return this.book.publisher;
    }

    /**
     * Logs every call, returns false for null, and stops at the first field that differs.
     */
    public boolean isSameBook(@Nullable final EpubShelfBook shelfBook) {
        Log.i("Dev-I", "ShelfBook2b.equalEx(): shelfBook = " + shelfBook);

        if (shelfBook == null)
            return false;

        if (!this.uid.equals(shelfBook.uid))
            return false;
        if (!this.libName.equals(shelfBook.libName))
            return false;
        if (!this.book.isSameBook(shelfBook.book))
            return false;

        return true;
    }

    @NonNull
    public String getFilePath() {
        return this.getAvailableFile().lendBook.title;
    }

    @Override
    @NonNull
    public String getAuth() {
        return this.getAvailableFile().lendBook.auth;
    }

    @Override
    @NonNull
    public String getTitle() {
        return this.getAvailableFile().lendBook.title;
    }

    @Override
    @NonNull
    public String getDescription() {
        return this.getAvailableFile().lendBook.cover;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getAccountName() {
        return "";
    }
}
