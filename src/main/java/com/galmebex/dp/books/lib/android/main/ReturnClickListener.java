/*
 * Returns the book chosen in the book menu. When both the shelf fragment and the book exist, it
 * logs the return event and action and looks up the account for the book's uid. It then sends a
 * return request with the account, the available file's item id, the sort and the account's cookie
 * value, with a ReturnBookCallback tied to the fragment and book. The menu is refreshed whether or
 * not a request was sent.
 */
package com.galmebex.dp.books.lib.android.main;

import android.view.View;

import com.galmebex.dp.books.lib.android.app.App;

import app.model.account.AccountInfo;
import base.BaseActivity;
import app.books.ui2.ShelfFragment;
import app.library2.LibraryData.LendBook;
import app.library2.LibraryData.LendFormat;
import app.request.ReturnBookTask;
import app.shelf.EpubShelfBook;

public class ReturnClickListener implements View.OnClickListener {
    public final MainAct2b.BookMenuCtl holder;

    public ReturnClickListener(MainAct2b.BookMenuCtl bookMenuCtl) {
        this.holder = bookMenuCtl;
    }

    @Override
    public void onClick(View view) {
        ShelfFragment sFrag2 = holder.activity.getShelfFragment();
        if (sFrag2 != null && holder.shelfBook != null) {
            holder.activity.logBookEvent("return", holder.shelfBook);
            sFrag2.logBookAction(holder.activity, holder.shelfBook.book, "歸還");
            final BaseActivity bAct2 = holder.activity;
            EpubShelfBook shelfBook2 = holder.shelfBook;
            if (shelfBook2 != null) {
                AccountInfo acctInfo = ((App) bAct2.app).getAccount(shelfBook2.uid);
                LendBook book2 = shelfBook2.book;
                LendFormat lendFmt2 = shelfBook2.getAvailableFile();
                ShelfFragment.ReturnBookCallback returnCallback = new ShelfFragment.ReturnBookCallback(sFrag2, shelfBook2);
                ReturnBookTask.returnBook(bAct2, shelfBook2.uid, acctInfo.account, lendFmt2.itemId, book2.sort, acctInfo.cookieValue, returnCallback);
            }
        }
        holder.refresh();
    }
}
