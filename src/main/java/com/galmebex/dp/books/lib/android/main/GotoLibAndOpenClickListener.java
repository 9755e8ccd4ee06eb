/*
 * Handles a tap on a library row in the go-to-library panel by fading the panel out and asking the
 * activity to show the store fragment for the library bound to this row.
 */
package com.galmebex.dp.books.lib.android.main;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;

import app.library.LibraryItem;
import app.ui.ViewAnimator;

public class GotoLibAndOpenClickListener implements View.OnClickListener {
    public final MainAct2b.GotoLibCtl.LibItemHolder itemHolder;
    /**
     * Fixed at construction, so each row needs its own listener instance.
     */
    public final LibraryItem lib;

    public GotoLibAndOpenClickListener(MainAct2b.GotoLibCtl.LibItemHolder libItemHolder, LibraryItem lib) {
        this.itemHolder = libItemHolder;
        this.lib = lib;
    }

    @Override
    public void onClick(View view) {
        ViewAnimator.fadeOut(itemHolder.gotoLibCtl.activity.findViewById(R.id.rlGotoLib));
        itemHolder.gotoLibCtl.activity.selectStoreFrag(lib);
    }
}
