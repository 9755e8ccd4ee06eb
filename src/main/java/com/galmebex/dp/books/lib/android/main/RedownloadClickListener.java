/*
 * Offers a new download of the book chosen in the book menu. The event is logged, the action is
 * logged and the download format choices are shown at the anchor view only when the shelf
 * fragment, the book and the menu's anchor view all exist. The menu is refreshed in every case.
 */
package com.galmebex.dp.books.lib.android.main;

import android.view.View;

import app.books.ui2.ShelfFragment;

public class RedownloadClickListener implements View.OnClickListener {
    public final MainAct2b.BookMenuCtl holder;

    public RedownloadClickListener(MainAct2b.BookMenuCtl bookMenuCtl) {
        this.holder = bookMenuCtl;
    }

    @Override
    public void onClick(View view) {
        ShelfFragment sFrag = holder.activity.getShelfFragment();
        if (sFrag != null && holder.shelfBook != null && holder.anchorView != null) {
            holder.activity.logBookEvent("download_again", holder.shelfBook);
            sFrag.logBookAction(holder.activity, holder.shelfBook.book, "重新下載");
            holder.activity.showDownloadFormat(holder.shelfBook, holder.anchorView, false);
        }
        holder.refresh();
    }
}
