/*
 * Runnable that calls the stored web view's scrollToEx with start as the first argument and end as
 * the second. Both values are fixed when the task is built, so a queued task is not affected by
 * later changes.
 */
package app.reader;

import app.video.UdnWebView;
import com.galmebex.readlib.reader.epub.ReaderManager;

public class ScrollRangeTask implements Runnable {
    //---------------------------------------------------------------------------------------------
    // webView:
    public final UdnWebView webView;

    // start:
    public final int start;

    // end:
    public final int end;

    
    //---------------------------------------------------------------------------------------------
    public ScrollRangeTask(ReaderManager aReaderMgr, UdnWebView aWebView, int aPx0, int aPx1) {
        super();

        this.webView = aWebView;
        this.start = aPx0;
        this.end = aPx1;
    }


    @Override
    public void run() {
        this.webView.scrollToEx(this.start, this.end);
    }
}
