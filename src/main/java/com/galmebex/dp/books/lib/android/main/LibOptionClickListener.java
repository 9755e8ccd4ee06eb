/*
 * Handles a tap on an option in the title's library list. An option of kind 2 opens the library
 * selection screen and rebuilds the list with no selected or default library. Any other kind makes
 * the option's library the title's library and rebuilds the list around it and the adapter's
 * default library.
 */
package com.galmebex.dp.books.lib.android.main;

import android.view.View;

public class LibOptionClickListener implements View.OnClickListener {
    public final MainAct2b.LibListAdapter holder;
    public final MainAct2b.DrawerLibItem option;

    public LibOptionClickListener(MainAct2b.LibListAdapter libListAdapter, MainAct2b.DrawerLibItem option) {
        this.holder = libListAdapter;
        this.option = option;
    }

    @Override
    public void onClick(View view) {
        if (option.kind == 2) {
            holder.activity.openSelLibAct(9, false);
            MainAct2b.setupLibList(holder.activity, holder.title, null, null);
        } else {
            holder.title.library = option.lib;
            MainAct2b.setupLibList(holder.activity, holder.title, holder.title.library, holder.defaultLib);
        }
    }
}
