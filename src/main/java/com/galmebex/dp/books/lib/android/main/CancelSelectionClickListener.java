/*
 * Leaves multi-select mode in the drawer list by clearing the select flag and every selected uid,
 * then redrawing the whole adapter.
 */
package com.galmebex.dp.books.lib.android.main;

import android.annotation.SuppressLint;
import android.view.View;

public class CancelSelectionClickListener implements View.OnClickListener {
    public final MainAct2b.DrawerAdapter adapter;

    public CancelSelectionClickListener(MainAct2b.DrawerAdapter drawerAdapter) {
        this.adapter = drawerAdapter;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onClick(View view) {
        MainAct2b.DrawerItemList items = adapter.items;
        items.selectMode = false;
        items.selectedUids.clear();
        // A full refresh is used because any visible row may have been showing a selected state.
        adapter.notifyDataSetChanged();
    }
}
