/*
 * Carries out a book renewal, run either directly or from a confirmation dialog. It logs the renew
 * event and action. Then, if the book and the fragment's activity are present, a free-sort book
 * gets only a rule notice. Any other book gets a renewal request built from its account, sort,
 * lend id, available file's item id and provider, with a RenewCallback tied to the fragment and
 * book. The menu is refreshed at the end in every case.
 */
package com.galmebex.dp.books.lib.android.main;

import com.galmebex.dp.books.lib.android.R;

import app.model.account.AccountInfo;
import app.action.CookieHelper;
import app.books.ui2.ShelfFragment;
import app.libapi.RenewBookRequest;
import app.library2.LibraryData.LendBook;
import app.library2.LibraryData.LendFormat;
import app.shelf.EpubShelfBook;
import app.ui2.UtilityKt;

public class RenewRunnable implements Runnable {
    public final MainAct2b.BookMenuCtl holder;
    public final ShelfFragment callback;

    public RenewRunnable(MainAct2b.BookMenuCtl bookMenuCtl, ShelfFragment shelfFragment) {
        this.holder = bookMenuCtl;
        this.callback = shelfFragment;
    }

    @Override
    public void run() {
        holder.activity.logBookEvent("renew", holder.shelfBook);
        callback.logBookAction(holder.activity, holder.shelfBook.book, "續借");
        final ShelfFragment callback2 = callback;
        final EpubShelfBook shBook2 = holder.shelfBook;
        if (shBook2 != null) {
            MainAct2b act2 = callback2.getBaseActivity();
            if (act2 != null) {
                if (CookieHelper.isFree(shBook2.book.sort)) {
                    UtilityKt.showSnackbarRes(act2, act2.getMainLayout(), R.string.login_books_rule, R.drawable.icon_remind_notice);
                } else {
                    // The account is looked up by the book's own uid, so the request carries that
                    // account's name and cookie value.
                    AccountInfo acctInfo = act2.app.getAccount(shBook2.uid);
                    LendBook book2 = shBook2.book;
                    LendFormat lendFmt2 = shBook2.getAvailableFile();
                    ShelfFragment.RenewCallback renewCallback = new ShelfFragment.RenewCallback(callback2, shBook2);
                    RenewBookRequest.renewBook(act2, shBook2.uid, acctInfo.account, book2.sort, book2.lendId, lendFmt2.itemId, book2.provider, acctInfo.cookieValue, renewCallback);
                }
            }
        }
        holder.refresh();
    }
}
