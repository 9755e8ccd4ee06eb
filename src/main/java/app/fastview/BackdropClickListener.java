/*
 * Closes the fast view when the dimmed backdrop is tapped, by calling onClose on the host
 * adapter's listener.
 */
package app.fastview;

import android.view.View;

/**
 * 暗幕按下的監聽器
 */
public class BackdropClickListener implements View.OnClickListener {

    public final FastViewPagerAdapter host;

    public BackdropClickListener(FastViewPagerAdapter host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.listener.onClose();
    }
}
