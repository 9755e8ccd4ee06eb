/*
 * Click handler that runs the selection screen's search through the static
 * SelLibAct.performSearch, the same entry point SearchSubmitListener uses for the keyboard action.
 */
package app.melvatix;

import android.view.View;

import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

public class SearchClickListener implements View.OnClickListener {
    public final SelLibAct activity;

    public SearchClickListener(SelLibAct selLibAct) {
        this.activity = selLibAct;
    }

    @Override
    public void onClick(View view) {
        SelLibAct.performSearch(this.activity);
    }
}
