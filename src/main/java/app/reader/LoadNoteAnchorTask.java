/*
 * Asks the page script in the current WebView to turn the current selection into note data, then
 * waits up to one second for the reply. The reply goes to a JsBridgeHolder that is set as the
 * bridge's noteProc before the script runs. If a reply comes, the task adds a new note to the sync
 * controller's note list and shows it in the note block. The calling thread blocks for the whole
 * wait.
 */
package app.reader;

import android.util.Log;

import app.callback.JsInterface;
import app.ui2.UtilityKt;
import app.sync.model3.EpubNote;
import app.sync.model3.EpubNoteList;
import app.util4.StringHelper;
import webview.JsBridgeHolder;
import com.galmebex.readlib.reader.epub.EpubAct;

import java.util.concurrent.TimeUnit;

public class LoadNoteAnchorTask implements Runnable {

    public final EpubAct act;

    public LoadNoteAnchorTask(EpubAct baseActivity) {
        this.act = baseActivity;
    }

    @Override
    public void run() {
        JsInterface  bridge  = this.act.currentContainer.getWebView1().getJsInterface();
        Integer  chapterIndex       = this.act.currentContainer.getStartChapter();
        // If there is no bridge, no start chapter or no sync controller, the task does nothing.
        if ((bridge != null) && (chapterIndex != null) && (this.act.syncCtl != null)) {
            int chapterIndex1 = chapterIndex;
            JsInterface.NoteInfo  note;
            JsBridgeHolder   holder;

            holder = new JsBridgeHolder(bridge.webView);
            // The holder must be set before loadUrl runs, so that the script's reply reaches it
            // and not an earlier handler.
            bridge.noteProc = holder;
            String  encoded = StringHelper.formatLocale("selToNote(%d)", chapterIndex1);
            encoded = UtilityKt.toJavascriptUrl(encoded);
            holder.webView.loadUrl(encoded);

            // Wait for the page script to report the selection.
            try {
                // A timeout or an interrupt leaves note null, so no note is added in either case.
                if (!holder.loadLatch.await(1L, TimeUnit.SECONDS))
                    note = null;
                else
                    note = holder.bridge;
            } catch (InterruptedException error) {
                Log.e("Alex-E", "PrvPageAncProc.exec(): e = " + error);
                note = null;
            }

            // The hook is cleared on every path after the wait, so a late reply does not reach
            // this holder.
            bridge.noteProc = null;

            if (note != null) {
                EpubNote n;
                n = ((EpubNoteList) this.act.syncCtl.notes).addNewItem();
                n.chapterIndex = note.noteId;
                n.anchorText = note.groupId;
                n.startOffset = note.startPos;
                n.endOffset = note.endPos;
                n.title = note.noteText;
                this.act.noteBlockCtl.show(n);
            }
        }
    }

}
