/*
 * Runnable that marks the current selection in the current container's first WebView with the
 * "light" style, then logs an "epub_highlight" event.
 */
package app.reader;

import app.callback.JsInterface;
import com.galmebex.readlib.reader.epub.EpubAct;

public class ApplyLightStyleTask implements Runnable {

    public final EpubAct act;

    public ApplyLightStyleTask(EpubAct baseActivity) {
        this.act = baseActivity;
    }

    @Override
    public void run() {
        JsInterface.markSelection(act.currentContainer.getWebView1(), "light");
        act.logEventSimple("epub_highlight");
    }

}
