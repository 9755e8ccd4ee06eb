/*
 * Opens the book detail screen for an item tapped in a Free24h-style list of recommended books.
 * createAdapter wraps the activity's current book list and sort in BookClickListener. That
 * listener's onBookSelected needs mSimpLib and mSort to be set and the item to be enabled; if any
 * check fails it only logs. When all checks pass, it logs the recommendation path and launches
 * BookDtlAct2b. The activity finishes in every case.
 */
package com.galmebex.dp.books.lib.android.booklist.simp_book_list;

import android.util.Log;

import androidx.annotation.NonNull;

import app.booklist.BookListSection;
import app.library.LibraryItem;
import app.model3.ListItem;
import app.store.path.StorePaths;
import app.util3.UrlTemplates;

import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;

import java.util.List;

public class BookDtlBtmBookListAct extends Free24hBookListAct<BookListSection> {

    @NonNull
    @Override
    public BookListSection createAdapter() {
        // Built from the activity's mBookList and mSort as they are when the adapter is created.
        return new BookClickListener(mBookList, mSort);
    }

    public static final int DEFAULT_POSITION2 = 0;

    public class BookClickListener extends Free24hAdapter {

        public BookClickListener(List<? extends ListItem> bookList, String source) {
            super(bookList, source);
        }

        @Override
        public void onBookSelected(@NonNull ListItem item) {
            // The checks run in order and each failure logs and stops, so a null library is
            // reported even if the sort is also null.
            if (mSimpLib == null) {
                Log.e("Dev-E", "prtOnClickBook(): mSimpLib == null");
            } else if (mSort == null) {
                Log.e("Dev-E", "prtOnClickBook(): mSort == null");
            } else if (!item.isEnabled()) {
                Log.e("Dev-E", "prtOnClickBook(): !baseBook.supportItemsId()");
                Log.e("Dev-E", "prtOnClickBook(): baseBook.getClass().getName() = " + item.getClass().getName());
                Log.e("Dev-E", "prtOnClickBook(): baseBook = " + item);
            } else {
                // The screen path comes from recommendPath, not bookPath, so these clicks are
                // recorded under the recommendation section.
                String screenPath = StorePaths.recommendPath(mSimpLib, mSort);
                String collectionPath = UrlTemplates.buildBookUrl(mSimpLib, mSort, item.getTitle());
                logViewCollection(screenPath, collectionPath);
                // Unlike the other book lists, this launch passes true as the last argument.
                BookDtlAct2b.launch(BookDtlBtmBookListAct.this, mSimpLib, "", mSort, item.getSpacing(), true);
            }

            // Runs after every branch, so a tap that fails validation still closes the list.
            finish();
        }
    }
}
