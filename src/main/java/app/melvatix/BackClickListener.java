/*
 * Back button handler for the library selection screen that undoes one search level per click.
 * While a search is running, it hides the search bar and keyboard and brings the list back in
 * place of the search fragment. With only the search bar open, it hides the bar and keyboard.
 * Otherwise it leaves through goBack.
 */
package app.melvatix;

import android.view.View;

import app.ui2.DialogUtils;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

public class BackClickListener implements View.OnClickListener {
    public final SelLibAct activity;

    public BackClickListener(SelLibAct selLibAct) {
        this.activity = selLibAct;
    }

    @Override
    public void onClick(View view) {
        View titleBar = this.activity.findViewById(R.id.rlActTitle2);
        if (this.activity.searchRunning) {
            this.activity.searching = false;
            titleBar.setVisibility(View.VISIBLE);
            DialogUtils.hideSoftInput(this.activity.searchInput);
            this.activity.searchBar.setVisibility(View.GONE);
            this.activity.searchRunning = false;
            this.activity.listLayout.setVisibility(View.VISIBLE);
            this.activity.searchFragmentContainer.setVisibility(View.GONE);
        } else if (this.activity.searching) {
            this.activity.searching = false;
            titleBar.setVisibility(View.VISIBLE);
            DialogUtils.hideSoftInput(this.activity.searchInput);
            this.activity.searchBar.setVisibility(View.GONE);
        } else {
            this.activity.goBack();
        }
    }
}
