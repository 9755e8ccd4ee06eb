/*
 * Closes the go-to-library panel by fading out its root view without selecting any library, the
 * same fade the row listener uses before navigating.
 */
package com.galmebex.dp.books.lib.android.main;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;

import app.ui.ViewAnimator;

public class GotoLibClickListener implements View.OnClickListener {
    public final MainAct2b.GotoLibCtl holder;

    public GotoLibClickListener(MainAct2b.GotoLibCtl gotoLibCtl) {
        this.holder = gotoLibCtl;
    }

    @Override
    public void onClick(View view) {
        ViewAnimator.fadeOut(holder.activity.findViewById(R.id.rlGotoLib));
    }
}
