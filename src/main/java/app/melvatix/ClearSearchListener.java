/*
 * Click handler that empties the library selection screen's search box and leaves the search bar
 * itself open.
 */
package app.melvatix;

import android.view.View;

import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

public class ClearSearchListener implements View.OnClickListener {
    public final SelLibAct activity;

    public ClearSearchListener(SelLibAct selLibAct) {
        this.activity = selLibAct;
    }

    @Override
    public void onClick(View view) {
        this.activity.searchInput.setText("");
    }
}
