/*
 * Forwards a tap on the header's close icon to onClose on the host adapter's listener.
 */
package app.fastview;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {

    public final FastViewPagerAdapter host;

    public CloseClickListener(FastViewPagerAdapter host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.listener.onClose();
    }
}
