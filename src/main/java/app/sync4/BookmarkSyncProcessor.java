/*
 * Replays one chapter's stored bookmarks into the web view one at a time, then hands the chapter
 * to NoteSyncProcessor. The constructor fills the pending queue with the bookmark list's items for
 * the section. Each syncNextBookmark call removes the head item and does one of two things. If the
 * chapter is already synced, it resets the item's sortIndex and reposts itself through
 * scheduleSync. Otherwise it registers a new BookmarkView token holder on the JS interface and
 * runs a reqElemPos script on the UI thread. When the queue is empty it builds a NoteSyncProcessor
 * for the same chapter and starts it.
 */
package app.sync4;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.readlib.reader.epub.EpubAct;

import java.util.Locale;

import app.callback.JsInterface;
import app.common.ErrorLogger;
import app.sync3.AnchorSyncItem;
import app.sync3.AnchorSyncList;
import app.util2.LogUtil;
import app.util4.StringHelper;
import app.video.UdnWebView;
import reader.notes.AbstractTokenHolder;
import sync.SyncController;

/**
 * Purpose: Restore bookmark to Web Layer
 * Exit: Start NoteSyncProcessor
 */
public class BookmarkSyncProcessor extends SyncProcessor<AnchorSyncItem> {

    public BookmarkSyncProcessor(@NonNull EpubAct epubAct, @NonNull UdnWebView webView, int chapter) {
        super(epubAct, webView, chapter);

        // When there is no sync controller, pending stays the empty list from SyncProcessor, so
        // the first syncNextBookmark goes straight to note sync.
        SyncController syncCtl = epubAct.syncCtl;
        if (syncCtl != null) {
            AnchorSyncList syncList = ((AnchorSyncList) (syncCtl.bookmarks));
            this.pending = syncList.getItemsForSection(chapter);
        }
    }

    /**
     * Calls reqElemPos() in the web view for the next pending bookmark.
     */
    public final void syncNextBookmark() {
        // An empty queue is the only exit to the next stage; the note processor gets the same
        // activity, web view and chapter.
        if (pending.size() <= 0) {
            // Start Note Sync Processor
            EpubAct epubAct = actRef.get();
            if (epubAct == null) {
                Log.e("Dev-E", "prvStartNoteProc(): epubAct == null");
            } else {
                UdnWebView webView = webViewRef.get();
                if (webView == null) {
                    Log.e("Dev-E", "prvStartNoteProc(): webView == null");
                } else {
                    NoteSyncProcessor proc = new NoteSyncProcessor(epubAct, webView, chapterIndex);
                    proc.syncNextNote();
                }
            }
        } else {
            UdnWebView webView = webViewRef.get();
            if (webView == null) {
                Log.e("Dev-E", "SyncBookmarkProcessor.prvExec(): webView == null");
                return;
            }

            JsInterface jsInterface = webView.getJsInterface();
            if (jsInterface == null) {
                Log.e("Dev-E", "SyncBookmarkProcessor.prvExec(): jsInterface == null");
                return;
            }

            EpubAct epubAct = actRef.get();
            if (epubAct == null) {
                Log.e("Dev-E", "SyncBookmarkProcessor.prvExec(): epubAct == null");
                return;
            }

            // Items are taken from index 0, so bookmarks are handled in the order
            // getItemsForSection returned them.
            current = pending.remove(0);
            if (current != null) {
                // A section mismatch only logs; nothing is rescheduled on this path, so the chain
                // stops at this item. The null-item branch below behaves the same way.
                if (chapterIndex != current.sectionIndex) {
                    Log.e("Dev-E", LogUtil.logAndAppend("Dev-E", "SyncBookmarkProcessor.prvExec(): mChapter != mSync.getChapter()", "SyncBookmarkProcessor.prvExec(): mChapter = ").append(chapterIndex).toString());
                    Log.e("Dev-E", "SyncBookmarkProcessor.prvExec(): mSync.getChapter() = " + current.sectionIndex);
                } else if (epubAct.isChapterSynced(chapterIndex)) {
                    current.sortIndex = 0;
                    scheduleSync(epubAct);
                } else {
                    BookmarkView elemPosProc = new BookmarkView();
                    // Only one holder is kept on the interface, so each new request replaces the
                    // previous one.
                    jsInterface.elemPosProc = elemPosProc;

                    // The third argument is the item's own chapterIndex field, not this
                    // processor's. Example: token 42, anchor "ch1#p3" and chapterIndex 2 give
                    // reqElemPos(42, 'ch1#p3', 2);. A null anchorText becomes the text "null".
                    final String js = StringHelper.formatLocale("reqElemPos(%d, '%s', %d);",
                            elemPosProc.token, escapeJsString(String.valueOf(current.anchorText)), current.chapterIndex);

                    // WebView methods must run on the UI thread, so the script is posted there
                    // rather than run on the calling thread.
                    epubAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript(js, null);
                        }
                    });
                }
            } else {
                Log.e("Dev-E", "SyncBookmarkProcessor.prvExec(): mSync == null");
            }
        }
    }

    private static String escapeJsString(@NonNull String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == ' ' || c == '#' || c == ':') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Runs the next step on the UI thread instead of recursing directly. If runOnUiThread throws,
     * the exception is logged and the chain ends there.
     */
    public final void scheduleSync(@NonNull EpubAct epubAct) {
        try {
            epubAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    syncNextBookmark();
                }
            });
        } catch (Exception e) {
            ErrorLogger.logWithException("prtOnGetElemPos(): e = ", e, "Dev-E");
        }
    }

    /**
     * A token holder whose id comes from View.generateViewId, paired with the processor that
     * issued the request.
     */
    public class BookmarkView extends AbstractTokenHolder {
        /** The processor that asked for the element position. */
        public final BookmarkSyncProcessor processor = BookmarkSyncProcessor.this;

        public BookmarkView() {
            super(View.generateViewId());
        }
    }
}
