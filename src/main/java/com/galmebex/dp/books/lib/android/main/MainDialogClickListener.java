/*
 * Dialog button handler that removes the selected library from the saved preferences and refreshes
 * the selection. Half a second later, it fetches that library's union.
 */
package com.galmebex.dp.books.lib.android.main;

import android.content.DialogInterface;
import android.os.Handler;

import app.action.CookieHelper;
import app.libapi.GetLibUnionCaller;

public class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final MainAct2b owner;

    public MainDialogClickListener(MainAct2b act2b) {
        owner = act2b;
    }

    @Override
    public void onClick(final DialogInterface dialogIfc, final int which) {
        // With no selected library, the click does nothing.
        if (owner.selectedLib == null)
            return;
        CookieHelper.removeLibrary(owner, owner.getLibPrefs(), owner.selectedLib);
        owner.refreshLibSelection();
        // Wait half a second before fetching the library union.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // selectedLib is read again when the delayed task runs, so the fetch uses the
                // value current at that moment.
                GetLibUnionCaller.fetchUnion(owner, owner.selectedLib.uid, new MainAct2b.LibBookTask(owner, owner.selectedLib, 12));
            }
        }, 500);
    }
}
