/*
 * Starts login for the library in a login title holder, and does nothing when no library is set. A
 * non-union library logs in directly. For a union library, the code looks for an accessible member
 * uid and logs into that member's account. With no such uid, it fetches the union by the library's
 * uid and passes a LibBookTask built for this library as the callback.
 */
package com.galmebex.dp.books.lib.android.main;

import android.view.View;

import app.action.CookieHelper;
import base.BaseActivity;
import app.libapi.GetLibUnionCaller;
import app.library.LibraryItem;
import app.library2.LibraryResult;

public class OpenLibClickListener implements View.OnClickListener {
    public final MainAct2b.LoginTitleHolder holder;

    public OpenLibClickListener(MainAct2b.LoginTitleHolder loginTitleHolder) {
        this.holder = loginTitleHolder;
    }

    @Override
    public void onClick(View v) {
        LibraryItem lib = holder.library;
        if (lib == null) {
            return;
        }
        if (!lib.isUnion2()) {
            CookieHelper.startLogin(holder.activity, lib);
        } else {
            BaseActivity bAct3 = holder.activity;
            String uid = lib.getAccessibleLibUid(bAct3.app);
            if (uid != null) {
                LibraryItem sub = LibraryResult.accountOf(bAct3.app, uid);
                CookieHelper.startLogin(bAct3, sub);
            } else {
                // no accessible member library yet: fetch the union first
                GetLibUnionCaller.fetchUnion(holder.activity, holder.library.uid, new MainAct2b.LibBookTask(holder.activity, holder.library, 11, null));
            }
        }
    }
}
