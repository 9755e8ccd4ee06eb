/*
 * Opens search mode: it sets the activity's searching flag, hides the title bar, shows and empties
 * the search bar, then requests focus and the soft keyboard after layout.
 */
package com.galmebex.dp.books.lib.android.store.lib;

import android.view.View;

import app.ui2.DialogUtils;

import com.galmebex.dp.books.lib.android.R;

public class OpenSearchClickListener implements View.OnClickListener {
  public final SelLibAct activity;

  public OpenSearchClickListener(SelLibAct activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.searching = true;
    activity.findViewById(R.id.rlActTitle2).setVisibility(View.GONE);
    activity.searchBar.setVisibility(View.VISIBLE);
    activity.searchInput.setText("");
    // Focus and keyboard are deferred with post so they run after the bar has become visible;
    // requesting them on a gone view would have no effect.
    activity.searchBar.post(new Runnable() {
      @Override public void run() {
        activity.searchBar.requestFocus();
        DialogUtils.showSoftInput(activity.searchInput);
      }
    });
  }
}
