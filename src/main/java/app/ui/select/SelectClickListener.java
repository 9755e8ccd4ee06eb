/*
 * Click handler for the select button: it reads the view's current holder and calls onSelect, or
 * does nothing when no holder is set.
 */
package app.ui.select;

import android.view.View;

public class SelectClickListener implements View.OnClickListener {
    public final AccountSelectView view;

    public SelectClickListener(AccountSelectView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        final AccountSelectView.OnSelectListener holder = view.holder;
        if (holder != null) holder.onSelect();
    }
}
