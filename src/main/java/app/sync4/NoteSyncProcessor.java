/*
 * Recreates one chapter's notes in the web view one at a time, then hands the chapter to
 * MarkSyncProcessor. The constructor takes the chapter's notes from the sync controller's note
 * list. Each syncNextNote call removes the head note and passes a NoteJsCallback to
 * jsInterface.createNote2. Whether that callback reports success or failure, it posts syncNextNote
 * again on the UI thread. An empty queue or a pre-paginated book switches to mark sync through
 * startMarkSync.
 */
package app.sync4;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.reader.epub.EpubAct;
import com.galmebex.readlib.reader.epub.EpubBook;

import app.callback.JsInterface;
import app.common.ErrorLogger;
import app.sync.model3.EpubNote;
import app.sync.model3.EpubNoteList;
import app.video.UdnWebView;
import reader.notes.EpubNoteCallback;
import sync.SyncController;

/**
 * Purpose: Restore Notes to Web Layer
 * Exit: Start MarkSyncProcessor
 */
public class NoteSyncProcessor extends SyncProcessor<EpubNote> {
    public NoteSyncProcessor(@NonNull EpubAct epubAct, @NonNull UdnWebView webView, int chapter) {
        super(epubAct, webView, chapter);

        SyncController syncCtl = epubAct.syncCtl;
        // Without a sync controller, pending stays empty and the first call goes straight to
        // startMarkSync.
        if (syncCtl != null) {
            this.pending = ((EpubNoteList) syncCtl.notes).listByChapter(chapter);
        }
    }

    /**
     * Syncs the next pending note; switches to MarkSyncProcessor when none are left.
     */
    public final void syncNextNote() {
        if (pending.size() <= 0) {
            startMarkSync();
        } else {
            EpubAct epubAct = actRef.get();
            if (epubAct == null) {
                Log.e("Dev-E", "SyncNoteProcessor.prvExec(): epubAct == null");
                return;
            }

            // Returning here, or on the null checks below, ends the chain without drawing any
            // marks.
            EpubBook epubCtl = epubAct.epubCtl;
            if (epubCtl == null) {
                Log.e("Dev-E", "SyncNoteProcessor.prvExec(): epubCtl == null");
                return;
            }

            // In a pre-paginated (fixed-layout) book the remaining notes are skipped and marks are
            // drawn instead.
            if (epubCtl.navigation.isPrePaginated()) {
                startMarkSync();
                return;
            }

            UdnWebView webView = webViewRef.get();
            if (webView == null) {
                Log.e("Dev-E", "SyncNoteProcessor.prvExec(): webView == null");
                return;
            }

            JsInterface jsInterface = webView.getJsInterface();
            if (jsInterface == null) {
                Log.e("Dev-E", "SyncNoteProcessor.prvExec(): jsInterface == null");
                return;
            }

            // The note is taken off the queue before the request, so a callback resumes with the
            // following note.
            current = pending.remove(0);
            if (current != null) {
                // Resolved by NoteJsCallback.onNoteCreated() or NoteJsCallback.onNoteFailed()
                jsInterface.createNote2(new NoteJsCallback(epubAct, current));
            } else {
                Log.e("Dev-E", "SyncNoteProcessor.exec(): mSync == null");
            }
        }
    }

    /**
     * Builds a fresh MarkSyncProcessor for the same chapter and starts it. If the activity or web
     * view has been collected, this only logs, and no marks are drawn.
     */
    public final void startMarkSync() {
        EpubAct epubAct = actRef.get();
        if (epubAct == null) {
            Log.e("Dev-E", "prvStartMarkProc(): epubAct == null");
            return;
        }

        UdnWebView webView = webViewRef.get();
        if (webView == null) {
            Log.e("Dev-E", "prvStartMarkProc(): webView == null");
            return;
        }

        MarkSyncProcessor proc = new MarkSyncProcessor(epubAct, webView, chapterIndex);
        proc.syncNextMark();
    }

    /**
     * Each outcome runs the base class handling first and then resumes, so a failed note does not
     * stop the remaining ones.
     */
    public class NoteJsCallback extends EpubNoteCallback {
        public NoteJsCallback(EpubAct epubAct, EpubNote sync) {
            super(epubAct, sync);
        }

        @Override
        public void onNoteCreated(int noteID, @Nullable String noteUUID) {
            super.onNoteCreated(noteID, noteUUID);
            resumeSync(noteID);
        }

        @Override
        public void onNoteFailed(int noteID) {
            super.onNoteFailed(noteID);
            resumeSync(noteID);
        }

        /**
         * The activity comes from the base class's getEpubAct rather than actRef; null only logs,
         * and the chain ends.
         */
        public final void resumeSync(int noteID) {
            Activity epubAct = getEpubAct(noteID);
            if (epubAct == null) {
                Log.e("Dev-E", "prvDoNext(): epubAct == null");
            } else {
                try {
                    epubAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            syncNextNote();
                        }
                    });
                } catch (Exception e) {
                    ErrorLogger.logWithException("prvDoNext(): e = ", e, "Dev-E");
                }
            }
        }
    }
}
