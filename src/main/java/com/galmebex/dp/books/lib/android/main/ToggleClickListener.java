/*
 * Drawer toggle that flips the adapter's expanded flag and rebuilds its items, so each click
 * alternates between expanded and collapsed.
 */
package com.galmebex.dp.books.lib.android.main;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {
    public final MainAct2b.DrawerAdapter holder;

    public ToggleClickListener(MainAct2b.DrawerAdapter adapter) {
        holder = adapter;
    }

    @Override
    public void onClick(final View buttonView) {
        holder.state.expanded ^= true;
        MainAct2b.DrawerAdapter.refreshItems(holder);
    }
}
