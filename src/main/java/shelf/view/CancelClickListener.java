/*
 * Calls refresh on its BookOptionBuilder for any click, whichever view was clicked.
 */
package shelf.view;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final BookOptionBuilder holder;
    public CancelClickListener(BookOptionBuilder paholder) {
        this.holder = paholder;
    }

    @Override public void onClick(View view) {
        holder.refresh();
    }
}
