/*
 * Reacts when an EPUB page has both loaded and finished its script. On the main thread it either
 * completes a pending page calculation for a requested start position or switches the reader to
 * this page. It then brings the container forward and starts a bookmark sync. A StartPara names
 * one start target, which is a chapter, a paragraph index or a page source, and it is consumed
 * once. The constructor registers a ReaderManager.PendingRunner in the act's pageCalcState only
 * for a valid StartPara, and onBothReady hands that runner its ready signal.
 */
package app.reader2;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.reader.PageSource;
import app.ui2.UtilityKt;
import app.util4.StringHelper;
import app.video.UdnWebView;
import com.galmebex.readlib.reader.epub.EpubAct;
import com.galmebex.readlib.reader.epub.EpubBook;
import com.galmebex.readlib.reader.epub.ReaderManager;
import com.galmebex.readlib.reader.epub.web_view_cont.FlUdnWebViewContainer;
import app.sync4.BookmarkSyncProcessor;

public class EpubLoadObserver extends LoadObserver {
    public static class StartPara {
        @Nullable public ChapterRef chapterRef;
        @Nullable public PageSource pageSource;
        /**
         * -1 means no paragraph index; any value of 0 or more counts as a set start position.
         */
        public int paraIndex = -1;
        /**
         * Set by onBothReady after the position is used; once true, isValid returns false from
         * then on.
         */
        public boolean used = false;

        // valid when not used yet and exactly one start position is set
        public static boolean isValid(StartPara startPara) {
            if(startPara.used) {
                Log.i("Eric-I", "isValid(): mIsUsed");
                return false;
            }

            int counter = 0;
            if(startPara.chapterRef != null) {
                ++counter;
            }

            if(startPara.paraIndex >= 0) {
                ++counter;
            }

            if(startPara.pageSource != null) {
                ++counter;
            }

            // Example: chapterRef set plus paraIndex 3 gives counter 2, so it is invalid;
            // paraIndex 0 alone gives 1, so it is valid.
            return (1 == counter);
        }

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString(chapterRef, paraIndex, pageSource);
        }
    }

    public static class ChapterRef {
        public final @NonNull String id;
        public int index;

        public ChapterRef(@NonNull String _id) {
            id = _id;
        }

        public ChapterRef(@NonNull String _id, int _index) {
            id = _id;
            index = _index;
        }

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString(id, index);
        }
    }

    @Nullable public final StartPara startPara;
    /**
     * Created only for a valid StartPara; onBothReady clears it after passing on the ready signal.
     */
    @Nullable public ReaderManager.PendingRunner pageCalc;

    public EpubLoadObserver(
        @NonNull EpubBook _container, @NonNull UdnWebView _webView, int _pageIndex, @Nullable StartPara _startPara
    ) {
        super(_container, _webView, _pageIndex);

        if(_startPara != null) {
            startPara = _startPara;
            // An invalid StartPara is kept and only logged; the later checks then treat it as
            // having no start position.
            if (!StartPara.isValid(startPara)) {
                Log.w("Eric-W", "LoadEpubObserver(): !startPara.isValid()");
            }
        }
        else {
            startPara = null;
        }

        if((startPara != null) && StartPara.isValid(startPara)) {
            pageCalc = new ReaderManager.PendingRunner(_container.act, _webView, _pageIndex);
            _container.act.pageCalcState.runner = pageCalc;
        }
    }

    @Override
    @MainThread
    public void onBothReady() {
        // Returns early when the helper reports that this is not the main thread.
        if (!UtilityKt.isMainThread("prtOnLoadAndJsFinished()")) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                EpubAct act = container.act;
                // From here on, container means the act's current FlUdnWebViewContainer, shadowing
                // the EpubBook field used on the line above.
                FlUdnWebViewContainer container = act.currentContainer;

                if(null != startPara && StartPara.isValid(startPara)) {
                    if (pageCalc != null) {
                        // The runner is only released when it was built for this same WebView; a
                        // mismatch is logged and the runner is dropped anyway.
                        if (pageCalc.mWebView == webView) {
                            pageCalc.ready = true;
                            pageCalc.prvCheckRun();
                        } else {
                            Log.e("Eric-E", "regOnLoadAndJsFinished(): mWebView != webView");
                        }

                        pageCalc = null;
                    }

                    // Marks the position consumed, so a later onBothReady with the same StartPara
                    // takes the page-change branch instead.
                    startPara.used = true;
                }
                else {
                    // Without a start position, only the first WebView of the current container
                    // switches the act to pageIndex.
                    if(container.getWebView1() == webView) {
                        act.onChangePage2(pageIndex, 0, false);
                    }
                }

                if (webView == container.webView1 || webView == container.webView2) {
                    act.bringContainerToFront();
                }
            }
        };

        // When navigation reports the page ready, r runs on the WebView's queue; otherwise r runs
        // after one second whether or not the page has become ready.
        if(container.navigation.isPageReady(pageIndex)) {
            webView.post(r);
        }
        else {
            // page not ready yet: retry after a delay
            new Handler().postDelayed(r, 1_000L);
        }

        // The bookmark sync starts at once, without waiting for r to run.
        final BookmarkSyncProcessor processor = new BookmarkSyncProcessor(container.act, webView, pageIndex);
        processor.syncNextBookmark();
    }
}
