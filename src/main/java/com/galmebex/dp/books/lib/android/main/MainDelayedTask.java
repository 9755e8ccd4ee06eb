/*
 * Drawer action that, when run, opens the library selection activity through
 * MainAct2b.openSelLibAct(9, false).
 */
package com.galmebex.dp.books.lib.android.main;

import app.drawer.AdapterHost;

public class MainDelayedTask extends AdapterHost.CloseAction {
    public final MainAct2b.DrawerAdapter holder;

    public MainDelayedTask(MainAct2b.DrawerAdapter adapter) {
        holder = adapter;
    }

    @Override
    public void run() {
        holder.activity.openSelLibAct(9, false);
    }
}
