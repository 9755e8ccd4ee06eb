/*
 * Runnable that first reports a finished page calculation for the stored index to the reader, then
 * refreshes the page-number display from the first web view of the current container.
 */
package app.reader;

import app.video.UdnWebView;
import com.galmebex.readlib.reader.epub.EpubAct;

public class ChapterRestoreTask implements Runnable {
    //---------------------------------------------------------------------------------------------
    // reader:
    public final EpubAct reader;

    public final int index;


    //---------------------------------------------------------------------------------------------
    public ChapterRestoreTask(EpubAct aReader, int anIndex) {
        this.reader = aReader;
        this.index = anIndex;
    }


    /** Implements {@link Runnable}. */
    @Override public void run() {
        EpubAct activity = this.reader;
        activity.onCalPageFinished(this.index);

        final UdnWebView currentWebView = activity.currentContainer.getWebView1();
        Integer chapter = currentWebView.getChapter();
        // While that web view has no chapter, the page-number display is left as it is, though
        // onCalPageFinished has already run.
        if (chapter != null) {
            activity.showPageNo(chapter, currentWebView.getCurPage());
        }
    }
}
