/*
 * Opens the announcement list for the library shown in a login title holder. On click it checks,
 * in order, that the holder has a library, that the activity has a store fragment for that
 * library's uid, and that the fragment holds both announcement data and a library item. The first
 * missing piece is logged and ends the click. Otherwise both objects go as extras to AnnListAct,
 * which is started for a result.
 */
package com.galmebex.dp.books.lib.android.main;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.store.ann.AnnListAct;

import app.library.LibraryItem;
import app.library2.AnnouncementData;
import app.store.sort.StoreFragment;

public class AnnouncementClickListener implements View.OnClickListener {
    public final MainAct2b.LoginTitleHolder holder;

    public AnnouncementClickListener(MainAct2b.LoginTitleHolder loginTitleHolder) {
        this.holder = loginTitleHolder;
    }

    @Override
    public void onClick(View view) {
        if (holder.library == null) {
            Log.e("Dana-E", "ivNotif.onClick(): mSelLib == null.");
            return;
        }
        StoreFragment sFrag3 = holder.activity.getLibFragment(holder.library.uid);
        if (sFrag3 == null) {
            Log.e("Dana-E", "ivNotif.onClick(): sFrag == null.");
        } else {
            AnnouncementData jsonAppAnn = sFrag3.mAnnouncementData;
            if (jsonAppAnn == null) {
                Log.e("Dana-E", "showAnnList(): mJsonAppAnn == null");
            } else {
                LibraryItem simpLib = sFrag3.mSimpLib;
                if (simpLib != null) {
                    Intent intent = new Intent(holder.activity, AnnListAct.class);
                    intent.putExtra("simpLib", simpLib);
                    intent.putExtra("jsonAppAnn", jsonAppAnn);
                    // The result comes back with request code 1; the transition is overridden
                    // right after the start call so the list slides in from the right while the
                    // current screen stays put.
                    holder.activity.startActivityForResult(intent, 1);
                    holder.activity.overridePendingTransition(R.anim.translate_in_from_right_500, R.anim.steady);
                } else {
                    Log.e("Dana-E", "showAnnList(): mSimpLib == null");
                }
            }
        }
    }
}
