/*
 * Shares the book chosen in the book menu, and does nothing without one. It logs the share action
 * when the shelf fragment exists and builds a book link from the book's uid and the available
 * file's item id. It opens the share flow with the sort, title and author, logs the share under a
 * path built from a template, and refreshes the menu.
 */
package com.galmebex.dp.books.lib.android.main;

import android.view.View;

import app.action.CookieHelper;
import app.books.ui2.ShelfFragment;
import app.library.LibraryItem;
import app.library2.LibraryData.LendBook;
import app.library2.LibraryData.LendFormat;
import app.library2.LibraryResult;
import app.ui2.UtilityKt;
import app.util3.UrlTemplates;

public class ShareClickListener implements View.OnClickListener {
    public final MainAct2b.BookMenuCtl holder;

    public ShareClickListener(MainAct2b.BookMenuCtl bookMenuCtl) {
        this.holder = bookMenuCtl;
    }

    @Override
    public void onClick(View view) {
        if (holder.shelfBook != null) {
            LendBook book = holder.shelfBook.book;
            LendFormat lendFmt = holder.shelfBook.getAvailableFile();
            ShelfFragment sFrag = holder.activity.getShelfFragment();
            if (sFrag != null) {
                sFrag.logBookAction(holder.activity, book, "分享");
            }
            String cookie = CookieHelper.buildBookLink(holder.shelfBook.uid, lendFmt.itemId);
            UtilityKt.shareBook(holder.activity, book.sort, book.title, book.auth, cookie);
            LibraryItem lib = LibraryResult.accountOf(holder.activity.app, holder.shelfBook.uid);
            String sortName = book.sort;
            String bookName = holder.shelfBook.getTitle();
            // buildTemplate gets the library and sort. The book placeholder is filled here with
            // the title from getTitle, not with book.title, which the share text uses.
            String actionUrl = UrlTemplates.buildTemplate("[libName]/[sortName]/[bookName]", lib, sortName).replace("[bookName]",bookName);
            holder.activity.logShare("書櫃", actionUrl);
            holder.refresh();
        }
    }
}
