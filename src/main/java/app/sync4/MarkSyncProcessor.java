/*
 * Draws one chapter's lines and highlights into the web view in timestamp order, one mark per
 * step. The constructor collects the enabled lines and highlights for the chapter into one queue
 * and sorts it by mTimeStampMillis. syncNextMark removes the head, wraps it in a LineDrawTask or
 * LightDrawTask that carries a generated token, and stores the task on the JsInterface. On the UI
 * thread it then evaluates drawLine or drawLight. A task's dispatch posts syncNextMark again, so
 * the chain advances one mark per dispatch. An empty queue ends the chain without starting another
 * processor.
 */
package app.sync4;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.readlib.reader.epub.EpubAct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.callback.JsInterface;
import app.common.ErrorLogger;
import app.sync.model.PageSyncList;
import app.sync.model.PageSyncRecord;
import app.sync.model2.SyncAnchor;
import app.sync.model2.SyncPageList;
import app.sync2.SyncRecord;
import app.ui2.UtilityKt;
import app.util2.LogUtil;
import app.util4.StringHelper;
import app.video.UdnWebView;
import reader.notes.TokenHolder;
import sync.SyncController;

/**
 * Purpose: Restore Highlights and Lines to Web Layer
 */
public class MarkSyncProcessor extends SyncProcessor<SyncRecord> {
    public MarkSyncProcessor(@NonNull EpubAct epubAct, @NonNull UdnWebView webView, int chapter) {
        super(epubAct, webView, chapter);

        // Without a sync controller, pending stays empty and syncNextMark returns at once.
        SyncController syncCtl = epubAct.syncCtl;
        if (syncCtl != null) {
            // Add Lines
            SyncPageList lines = (SyncPageList) syncCtl.lines;
            List<SyncAnchor> chapterLines = new ArrayList<>();
            for (SyncAnchor line : lines) {
                // Lines are matched on their page field; disabled ones are never queued.
                if (!line.mDisabled && line.page == chapter) {
                    chapterLines.add(line);
                }
            }
            pending.addAll(chapterLines);

            // Add Highlights
            PageSyncList lights = (PageSyncList) syncCtl.lights;
            List<PageSyncRecord> chapterLights = new ArrayList<>();
            for (PageSyncRecord light : lights) {
                // Highlights are matched on their chapter field instead, and disabled ones are
                // skipped too.
                if (!light.mDisabled && light.chapter == chapter) {
                    chapterLights.add(light);
                }
            }
            pending.addAll(chapterLights);

            // The sort is ascending and stable. Timestamps 300, 100, 200 are drawn as 100, 200,
            // 300. On equal timestamps lines stay ahead of highlights, because lines were added
            // first.
            Collections.sort(pending, new ChronologicalComparator());
        }
    }

    public final void syncNextMark() {
        if (pending.size() <= 0) {
            return;
        }

        EpubAct epubAct = actRef.get();
        if (epubAct == null) {
            Log.e("Dev-E", "SyncMarkProcessor.prvExec(): epubAct == null");
            return;
        }

        UdnWebView webView = webViewRef.get();
        if (webView == null) {
            Log.e("Dev-E", "SyncMarkProcessor.prvExec(): webView == null");
            return;
        }

        JsInterface jsInterface = webView.getJsInterface();
        if (jsInterface == null) {
            Log.e("Dev-E", "SyncMarkProcessor.prvExec(): jsInterface == null");
            return;
        }

        // The head is removed before the type check, so an item of neither type is dropped after
        // the log below and no further step is posted.
        current = pending.remove(0);
        if (current instanceof SyncAnchor) {
            final LineDrawTask task = new LineDrawTask((SyncAnchor) current);
            epubAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When this check fails, the task is never registered and nothing is drawn, so
                    // the chain does not advance from here.
                    if (UtilityKt.isMainThread("drawLine()")) {
                        // Set before the script runs; a later mark replaces it.
                        jsInterface.drawLineProc = task;
                        SyncAnchor line = task.line;
                        // The line's note field serves as the element id. When it is null, only
                        // logs are written, so no script runs for this mark.
                        String elemId = line.note;
                        if (elemId != null) {
                            // Arguments in order are: escaped element id, start offset, end
                            // offset, escaped local id of the mark (its span answers taps with
                            // it), token.
                            String js = StringHelper.formatLocale("drawLine('%s', %d, %d, '%s', %d)", escapeJsString(elemId), line.offset, line.length, escapeJsString(line.locId), task.token);
                            jsInterface.webView.evaluateJavascript(js, null);
                        } else {
                            Log.e("Dev-E", "drawLine(): line.getElemId() == null");
                            Log.e("Dev-E", "drawLine(): line = " + line);
                        }
                    }
                }
            });
        } else if (current instanceof PageSyncRecord) {
            final LightDrawTask task = new LightDrawTask((PageSyncRecord) current);
            epubAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UtilityKt.isMainThread("drawLight()")) {
                        jsInterface.drawLightProc = task;
                        PageSyncRecord light = task.light;
                        // For highlights the element id is taken from the text field.
                        String elemId = light.text;
                        if (elemId != null) {
                            // Example: text "p3", offsets 10 and 42, locId "H-2" and token 9 give
                            // drawLight('p3', 10, 42, 'H-2', 9).
                            String js = StringHelper.formatLocale("drawLight('%s', %d, %d, '%s', %d)", escapeJsString(elemId), light.startOffset, light.endOffset, escapeJsString(light.locId), task.token);
                            jsInterface.webView.evaluateJavascript(js, null);
                        } else {
                            Log.e("Dev-E", "drawLight(): light.getElemId() == null");
                            Log.e("Dev-E", "drawLight(): light = " + light);
                        }
                    }
                }
            });
        } else {
            // Reached when current is neither a SyncAnchor nor a PageSyncRecord, null included.
            Log.e("Dev-E", LogUtil.logAndAppend("Dev-E", "SyncMarkProcessor.prvExec(): mSync == null || mSync.getElemId() == null", "SyncMarkProcessor.prvExec(): mSync = ").append(current).toString());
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
     * Comparator to sort sync records by time order
     */
    public static class ChronologicalComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            SyncRecord leftSync = (SyncRecord) o1;
            SyncRecord rightSync = (SyncRecord) o2;

            return Long.valueOf(leftSync.mTimeStampMillis).compareTo(Long.valueOf(rightSync.mTimeStampMillis));
        }
    }

    /**
     * Carries one line and a token from View.generateViewId. As an inner class it reaches its
     * processor's actRef and syncNextMark.
     */
    public class LineDrawTask extends TokenHolder {
        @NonNull
        public final SyncAnchor line;

        public LineDrawTask(SyncAnchor line) {
            super(View.generateViewId());
            this.line = line;
        }

        /**
         * Advances to the next mark by posting syncNextMark to the UI thread. If the activity has
         * been collected or posting throws, the failure is only logged and the chain ends.
         */
        public final void dispatch() {
            EpubAct epubAct = actRef.get();
            if (epubAct == null) {
                Log.e("Dev-E", "prvDoNext(): epubAct == null");
            } else {
                try {
                    epubAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            syncNextMark();
                        }
                    });
                } catch (Exception e) {
                    ErrorLogger.logWithException("prvDoNext(): e = ", e, "Dev-E");
                }
            }
        }
    }

    /**
     * The highlight counterpart of LineDrawTask, with its own generated token.
     */
    public class LightDrawTask extends TokenHolder {
        @NonNull
        public final PageSyncRecord light;

        public LightDrawTask(PageSyncRecord light) {
            super(View.generateViewId());
            this.light = light;
        }

        /**
         * Continues the chain in the same way as LineDrawTask.dispatch.
         */
        public final void dispatch() {
            EpubAct epubAct = actRef.get();
            if (epubAct == null) {
                Log.e("Dev-E", "prvDoNext(): epubAct == null");
            } else {
                try {
                    epubAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            syncNextMark();
                        }
                    });
                } catch (Exception e) {
                    ErrorLogger.logWithException("prvDoNext(): e = ", e, "Dev-E");
                }
            }
        }
    }
}
