package app.reader;

import app.reader2.EpubLoadObserver;
import app.video.UdnWebView;
import com.galmebex.readlib.reader.epub.EpubAct;

public class GoToElementTask implements Runnable {

    public final EpubAct act;

    /**
     * The chapter number to switch to (optional, may be null).
     */
    public final Integer chapterIndex;

    /**
     * The current WebView in which the element is located.
     */
    public final UdnWebView webView;

    /**
     * The element to anchor to.
     */
    public final String elementId;

    public GoToElementTask(EpubAct baseActivity, Integer chapterIndex,
                           UdnWebView webView, String elementId) {
        this.act = baseActivity;
        this.chapterIndex = chapterIndex;
        this.webView = webView;
        this.elementId = elementId;
    }

    @Override
    public void run() {
        // Visit other chapter.
        if ((this.chapterIndex != null) && (!this.act.currentContainer.isShowingChapter(this.chapterIndex))) {
            EpubLoadObserver.StartPara sp = new EpubLoadObserver.StartPara();
            sp.chapterRef = new EpubLoadObserver.ChapterRef(this.elementId);
            this.act.loadChapterWithAnchor(this.chapterIndex, sp);
            return;
        }

        EpubAct baseActivity = this.act;
        UdnWebView view = this.webView;
        // Escaped because the id is spliced into a single-quoted script string.
        String id = escapeJs(this.elementId);

        // Locate the element in the current chapter.
        if (baseActivity.app.isEpubScrollHorizontal()) {
            // Compute page number.
            view.evaluateJavascript("calPageOfElem('[id]')".replace("[id]", id),
                    value -> new ElemHrefCallback(baseActivity, view).onReceiveValue(value));
        } else {
            // Compute scroll position.
            view.evaluateJavascript("getElemPosForHrefInFileVert('[id]')".replace("[id]", id),
                    value -> new ScrollCoordinateCallback(baseActivity, view).onReceiveValue(value));
        }
    }

    /**
     * Escapes text for use inside a single-quoted JavaScript string.
     */
    private static String escapeJs(String text) {
        // Backslashes must be doubled first, or the backslash added before a quote would be
        // doubled too. For example, a'b becomes a\'b and a\b becomes a\\b.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

}
