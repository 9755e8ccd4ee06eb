/*
 * Runnable that marks the current selection in the current container's first WebView with the
 * "line" style, then logs an "epub_line" event.
 */
package app.reader;

import app.callback.JsInterface;
import com.galmebex.readlib.reader.epub.EpubAct;

public class ApplyLineStyleTask implements Runnable {

    public final EpubAct act;

    public ApplyLineStyleTask(EpubAct baseActivity) {
        this.act = baseActivity;
    }

    @Override
    public void run() {
        JsInterface.markSelection(act.currentContainer.getWebView1(), "line");
        act.logEventSimple("epub_line");
    }

}
