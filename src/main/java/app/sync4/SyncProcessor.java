/*
 * Shared state for the chapter sync processors. It holds weak references to the activity and web
 * view, the chapter index, a queue of pending records and the record being processed. Because the
 * references are weak, each step in the subclasses re-reads them and stops with a log once either
 * has been cleared.
 */
package app.sync4;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.reader.epub.EpubAct;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.sync2.SyncRecord;
import app.video.UdnWebView;

public abstract class SyncProcessor<S extends SyncRecord> {
    @NonNull
    public final WeakReference<EpubAct> actRef;
    @NonNull
    public final WeakReference<UdnWebView> webViewRef;
    public final int chapterIndex;

    @NonNull
    public List<S> pending = new ArrayList<>();
    @Nullable
    public S current;

    public SyncProcessor(@NonNull EpubAct epubAct, @NonNull UdnWebView webView, int chapter) {
        this.actRef = new WeakReference<>(epubAct);
        this.webViewRef = new WeakReference<>(webView);
        this.chapterIndex = chapter;
    }
}
