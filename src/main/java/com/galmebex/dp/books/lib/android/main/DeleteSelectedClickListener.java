/*
 * Toggles the drawer's select mode, and removes the selected libraries when leaving it. A click
 * outside select mode only turns select mode on. A click in select mode logs out and removes each
 * selected library from history. It marks the list changed if the full library list differs
 * afterwards, rebuilds the items and turns select mode off. When any selected library is logged
 * in, that work runs only from the confirm button of a dialog.
 */
package com.galmebex.dp.books.lib.android.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;

import java.util.ArrayList;

import app.common.ContextUtils;
import app.library.LibraryList;

public class DeleteSelectedClickListener implements View.OnClickListener {
    public final MainAct2b.DrawerAdapter adapter;

    public DeleteSelectedClickListener(MainAct2b.DrawerAdapter drawerAdapter) {
        this.adapter = drawerAdapter;
    }

    @Override
    public void onClick(View view) {
        Runnable action = new Runnable() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void run() {
                MainAct2b.DrawerItemList items = DeleteSelectedClickListener.this.adapter.items;
                if (items.selectMode) {
                    // Snapshot of all libraries before removal; comparing it with a fresh list
                    // afterwards makes changed true only if the removals really altered the list.
                    ArrayList libList = LibraryList.fromAll(items.activity.app);
                    for (String uid : items.selectedUids) {
                        // Logged-in libraries are logged out before their history entry is
                        // removed.
                        if (items.activity.app.isLoggedIn(uid)) {
                            items.activity.app.logout(uid);
                        }
                        items.activity.app.removeHistoryLib(uid);
                    }
                    items.changed = !libList.equals(LibraryList.fromAll(items.activity.app));
                    items.rebuildItems();
                }
                // Flipping the flag lets one action serve both directions: off to on when nothing
                // was deleted, on to off after deletion.
                DeleteSelectedClickListener.this.adapter.items.selectMode ^= true;
                DeleteSelectedClickListener.this.adapter.notifyDataSetChanged();
            }
        };
        MainAct2b.DrawerItemList items = adapter.items;
        if (items.selectMode) {
            // The scan stops at the first logged-in uid, since one is enough to require
            // confirmation.
            boolean hasLogged = false;
            for (String uid : items.selectedUids) {
                if (items.activity.app.isLoggedIn(uid)) {
                    hasLogged = true;
                    break;
                }
            }
            // removing a logged-in library needs confirmation
            if (hasLogged) {
                ContextUtils.showConfirm(adapter.activity,
                        adapter.activity.getStringFormatted(R.string.include_logged_library),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                action.run();
                            }
                        }, null);
                return;
            }
        }
        // Reached when not in select mode or when no selected library is logged in, so the action
        // runs without asking.
        action.run();
    }
}
