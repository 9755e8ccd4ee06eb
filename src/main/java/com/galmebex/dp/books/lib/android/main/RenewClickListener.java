/*
 * Renews the book chosen in the book menu. Without a shelf fragment or a book it only refreshes
 * the menu. Otherwise it builds a RenewRunnable. For a book whose provider is "Y", the runnable
 * runs only after a confirmation that shows the book's point cost; for any other provider it runs
 * at once.
 */
package com.galmebex.dp.books.lib.android.main;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;

import app.books.ui2.ShelfFragment;
import app.common.ContextUtils;

public class RenewClickListener implements View.OnClickListener {
    public final MainAct2b.BookMenuCtl holder;

    public RenewClickListener(MainAct2b.BookMenuCtl bookMenuCtl) {
        this.holder = bookMenuCtl;
    }

    @Override
    public void onClick(View view) {
        ShelfFragment sFrag3 = holder.activity.getShelfFragment();
        if (sFrag3 == null || holder.shelfBook == null) {
            holder.refresh();
        } else {
            final Runnable action = new RenewRunnable(holder, sFrag3);
            // renewals that cost points are confirmed first
            if ("Y".equals(holder.shelfBook.book.provider)) {
                String msg2 = holder.activity.getStringFormatted(R.string.renew_deduct_point, holder.shelfBook.book.costPoint);
                ContextUtils.showConfirm(holder.activity, msg2, new RunOnConfirmListener(holder, action), null);
            } else {
                action.run();
            }
        }
    }
}
