/*
 * Click handler that closes the in-app browser by calling closeActivity on the browser activity
 * passed to its constructor.
 */
package app.browser;

import android.view.View;

import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

/** close the web browser activity **/
public class BrowserCloseListener implements View.OnClickListener {

    public final InAppBrowserActivity browser;

    public BrowserCloseListener(InAppBrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        this.browser.closeActivity();
    }
}
