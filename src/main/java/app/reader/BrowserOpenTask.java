/*
 * Runnable that, when run, opens the stored url in InAppBrowserActivity from the given reader
 * activity, passing 0 and a new default BrowserParameter.
 */
package app.reader;

import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;
import com.galmebex.readlib.reader.epub.EpubAct;

public class BrowserOpenTask implements Runnable {
    public final EpubAct activity;
    public final String url;

    public BrowserOpenTask(EpubAct activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        InAppBrowserActivity.start(activity, url, 0, new InAppBrowserActivity.BrowserParameter());
    }
}
