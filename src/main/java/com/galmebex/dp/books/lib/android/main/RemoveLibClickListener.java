/*
 * Removes one library, chosen by list position, from the title's library list. It drops the
 * library from history and removes the row with an item-removed notification. It then animates the
 * list view to a height that fits the remaining items, rebuilds the drawer list and selects the
 * first history library.
 */
package com.galmebex.dp.books.lib.android.main;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;

import app.library.LibraryItem;
import app.ui.ViewAnimator;

public class RemoveLibClickListener implements View.OnClickListener {
    public final MainAct2b.LibListAdapter adapter;
    public final int position;

    public RemoveLibClickListener(MainAct2b.LibListAdapter libListAdapter, int position) {
        this.adapter = libListAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        LibraryItem info = adapter.items.get(position).data.lib;
        adapter.activity.app.removeHistoryLib(info.uid);
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
        ViewAnimator vAni = new ViewAnimator(adapter.activity.findViewById(R.id.rvTitleLibList));
        // The height is measured after the row is removed, so it covers one row fewer than before
        // the click.
        vAni.setHeight(adapter.activity.measureListHeight(adapter.items));
        adapter.activity.initDrawerList();
        adapter.activity.selectFirstHistoryLib(false);
    }
}
