/*
 * Drawer action that, when run, opens the store fragment for the library of its drawer item. It
 * passes the autoClose flag to CloseAction.
 */
package com.galmebex.dp.books.lib.android.main;

import app.drawer.AdapterHost;

public class BindLibTask extends AdapterHost.CloseAction {
    public final MainAct2b.DrawerItem item;
    public final MainAct2b.DrawerAdapter holder;

    public BindLibTask(MainAct2b.DrawerAdapter adapter, boolean autoClose, MainAct2b.DrawerItem data) {
        super(autoClose);
        holder = adapter;
        item = data;
    }

    @Override
    public void run() {
        holder.activity.showStoreFrag("prvOnBindViewHolderLib()", false, item.lib, null);
    }
}
