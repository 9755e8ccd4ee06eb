/*
 * Drawer row button that toggles the row library's uid in the shared selection set and redraws
 * that row.
 */
package com.galmebex.dp.books.lib.android.main;

import android.view.View;

public class MelvaTixClickListener implements View.OnClickListener {
    public final int position;
    public final MainAct2b.DrawerAdapter holder;
    public final MainAct2b.DrawerItem item;

    public MelvaTixClickListener(MainAct2b.DrawerAdapter adapter, MainAct2b.DrawerItem data, int index) {
        holder = adapter;
        item = data;
        position = index;
    }

    @Override
    public void onClick(final View buttonView) {
        final MainAct2b.DrawerItemList state = holder.items;
        final String uid = item.lib.uid;
        // Checking before adding keeps each uid in the set at most once; a second click removes it
        // again.
        if (state.selectedUids.contains(uid)) {
            state.selectedUids.remove(uid);
        } else {
            state.selectedUids.add(uid);
        }
        // Only the clicked row is rebound, at the position given to the constructor.
        holder.notifyItemChanged(position);
    }
}
