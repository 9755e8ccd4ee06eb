/*
 * Runnable that flips the given web view to a stored page, but only when a chapter value was
 * supplied; with a null chapter it logs an error and leaves the view untouched.
 */
package app.reader;

import android.util.Log;

import app.video.UdnWebView;
import com.galmebex.readlib.reader.epub.ReaderManager;

public class ChapterPageTask implements Runnable {
    //---------------------------------------------------------------------------------------------
    // chapter:
    public final Integer chapter;

    // webView:
    public final UdnWebView webView;

    // page:
    public final int page;

    
    //---------------------------------------------------------------------------------------------
    public ChapterPageTask(ReaderManager aReaderMgr, Integer aChapter, UdnWebView aWebView,
        int aPage)
    {
        super();

        this.chapter = aChapter;
        this.webView = aWebView;
        this.page = aPage;
    }


    @Override
    public void run() {
        // The chapter is used only for this null check; the target page comes from page alone.
        if (this.chapter != null) {
            this.webView.flipToPage(this.page);
        }
        else {
            Log.e("Kai-E", "jsOnStartParaPage().run(): chapter == null");
        }
    }
}
