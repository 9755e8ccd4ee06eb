/*
 * Shows the featured books of one library's sort category and opens a book's detail screen when it
 * is tapped. Screen and page-view paths are built from templates filled with the current library
 * and sort. Both values are required: if either is null, logging and book taps are skipped.
 */
package com.galmebex.dp.books.lib.android.booklist.simp_book_list;

import app.analytics.AnalyticsTracker;
import app.library.LibraryItem;
import app.model3.ListItem;
import app.util3.UrlTemplates;
import app.booklist.BookListSection;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;

import java.util.List;

public class LibSortBookListActEditor extends SimpBookListAct<BookListSection> {
    public static final int UNSET = 0;

    @Override
    public void logScreenView() {
        if (this.mSimpLib == null) {
            Log.e("Leo-E", "prtOnPageViewFa(): mSimpLib == null");
            return;
        }
        if (this.mSort == null) {
            Log.e("Leo-E", "prtOnPageViewFa(): mSort == null");
            return;
        }
        String template = "/[libName]/書城/[sortName]/精選";
        // buildTemplate fills the [libName] and [sortName] placeholders from the library and the
        // sort.
        String screenPath = UrlTemplates.buildTemplate(template, this.mSimpLib, this.mSort);
        logViewScreen(screenPath);
    }

    @Deprecated
    @Override
    public void sendPageView() {
        if (this.mSimpLib == null) {
            Log.e("Leo-E", "prtSendPageView(): mSimpLib == null");
            return;
        }
        if (this.mSort == null) {
            Log.e("Leo-E", "prtSendPageView(): mSort == null");
            return;
        }
        String templatePath = "[libName]/書城/[sortName]/精選";
        // Builds the same path as logScreenView but without the leading slash, filled by the
        // analytics helper.
        String path = AnalyticsTracker.fillTemplate(templatePath, this.mSimpLib, this.mSort);
        AnalyticsTracker.sendPageView2(this.app, path);
    }

    @NonNull
    @Override
    public BookListSection createAdapter() {
        return new SortBookListAdapter(mBookList, super.mSort);
    }

    public class SortBookListAdapter extends SectionAdapter {
        public SortBookListAdapter(@NonNull List list, @Nullable String s) {
            super(list, s);
        }

        @Override
        public void onBookSelected(@NonNull ListItem baseBook) {
            if (LibSortBookListActEditor.this.mSimpLib == null) {
                Log.e("Leo-E", "prtOnClickBook(): mSimpLib == null");
                return;
            }
            if (LibSortBookListActEditor.this.mSort == null) {
                Log.e("Leo-E", "prtOnClickBook(): mSort == null");
                return;
            }
            // Items that are not enabled cannot be opened and are only logged.
            if (!baseBook.isEnabled()) {
                Log.e("Leo-E", "prtOnClickBook(): " + "!baseBook.supportItemsId()");

                // debug info
                Log.e("Leo-E", "prtOnClickBook(): baseBook.getClass().getName() = " + baseBook.getClass().getName());
                Log.e("Leo-E", "prtOnClickBook(): baseBook = " + baseBook);

                return;
            }

            // Records the view of this collection before the detail screen opens, pairing the
            // screen path with a book URL built from the library, the sort and the title.
            String screenPath = UrlTemplates.buildTemplate("/[libName]/書城/[sortName]/精選", LibSortBookListActEditor.this.mSimpLib, LibSortBookListActEditor.this.mSort);
            String targetPath = UrlTemplates.buildBookUrl(LibSortBookListActEditor.this.mSimpLib, LibSortBookListActEditor.this.mSort, baseBook.getTitle());
            LibSortBookListActEditor.this.logViewCollection(screenPath, targetPath);

            // Opens the detail screen with this activity's library and sort rather than values
            // stored on the book.
            BookDtlAct2b.launch(LibSortBookListActEditor.this, LibSortBookListActEditor.this.mSimpLib, "", LibSortBookListActEditor.this.mSort, baseBook.getSpacing(), false);
        }
    }
}
