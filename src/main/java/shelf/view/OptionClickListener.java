/*
 * Calls refresh on its BookOptionBuilder for any click, exactly as CancelClickListener does.
 */
package shelf.view;

import android.view.View;

public class OptionClickListener implements View.OnClickListener {
    public final BookOptionBuilder holder;
    public OptionClickListener(BookOptionBuilder paholder) {
        this.holder = paholder;
    }

    @Override public void onClick(View view) {
        holder.refresh();
    }
}
