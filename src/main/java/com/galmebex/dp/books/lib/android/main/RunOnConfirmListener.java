/*
 * Adapts a Runnable to a dialog button listener: a click runs the action whatever button index the
 * dialog reports.
 */
package com.galmebex.dp.books.lib.android.main;

import android.content.DialogInterface;

public class RunOnConfirmListener implements DialogInterface.OnClickListener {
    public final Runnable action;

    public RunOnConfirmListener(MainAct2b.BookMenuCtl holder, Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.run();
    }
}
