/*
 * Shows one EPUB spine item in a WebView, either as horizontal pages of a shared reflow width or
 * as a continuous vertical scroll. loadDataWithBaseUrlEx2 resets the paging state, substitutes the
 * load token and binds the LoadObserver as a JavaScript interface. flipToPage and scrollToEx set
 * the horizontal offset to curPage times the reflow width in pixels, then notifyChangePage reports
 * the change to the activity. TouchHandler feeds a GestureDetector whose listener turns pages on
 * fling, snaps back after a drag and reports taps. The selection menu gets its text and bounds by
 * running asset scripts and waiting on static latches that nothing in this class counts down.
 */
package app.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.reader.epub.EpubAct;
import com.galmebex.readlib.reader.epub.EpubBook;
import com.galmebex.readlib.reader.epub.web_view_cont.FlUdnWebViewContainer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.reader.ApplyLightStyleTask;
import app.reader.ApplyLineStyleTask;
import app.reader.LoadNoteAnchorTask;
import app.reader.ShowDictionaryTask;

import app.callback.JsInterface;
import app.common.ContextUtils;
import app.common.ErrorLogger;
import app.geometry.FloatRect;
import app.reader2.LoadObserver;
import app.ui2.DialogUtils;
import app.ui2.UtilityKt;
import app.util3.AppContext;
import app.util3.AppUtils;
import app.util4.NumberParser;
import app.util4.StringHelper;
import epub.spine.ItemRef;

public class UdnWebView extends WebView implements EpubAct.TapListener{
    /**
     * Rectangle of one reflowed page, tagged with an id, plus a tolerance derived from its bottom
     * edge.
     */
    public static class ReflowPage extends FloatRect {
        @Override
        public @NonNull String toString() {
            return StringHelper.arrayToString(pageId, super.toString());
        }

        public final @NonNull String pageId;
        public final float maxOffset;

        public ReflowPage(@NonNull String uniqueId,
                          float left, float top, float right, float bottom) {
            pageId = uniqueId;
            topLeft.first = left;
            topLeft.second = top;
            bottomRight.first = right;
            bottomRight.second = bottom;
            maxOffset = prvCalExpand(bottom);
        }

        // region internal -----
        // Expansion is 30% of the bottom, capped at 5dp
        private float prvCalExpand(float bottom) {
            // For example, bottom 20 gives 6 and stays under the cap; a large bottom is limited to
            // the 5dp value. Without an AppContext instance the tolerance is 0.
            float expandMax = bottom * 0.3F;
            AppContext app = AppContext.instance;
            float ret;
            if (app == null) {
                Log.e("Dev-E", "prvCalExpand(): app == null");
                ret = 0;
            } else
                ret = Math.min(expandMax, ContextUtils.dipToPx(app, 5));
            return ret;
        }
        // endregion internal -----
    }

    /**
     * Holds the page rectangles of the loaded item; it is emptied by every load and by clearPage.
     */
    public static class PageList extends ArrayList<ReflowPage> {
        public static final int DEFAULT_INDEX = 0;
    }


    public UdnWebView(Context context) {
        super(context);
        // Cached so that selection bounds reported in CSS pixels can be scaled to view pixels in
        // onGetContentRect.
        float d = ContextUtils.getDisplayMetrics(context).density;
        density = d;
    }

    /**
     * Static so that both selection callbacks share one dispatcher. Underline, highlight and note
     * only queue a task on the activity UI thread. Note, wiki and dictionary first fetch the
     * selection with getSelText, which blocks for up to one second, and do nothing if no text came
     * back. Translate opens the page without passing the text. requireNonNull throws if the book
     * has no epubFile.
     */
    public static boolean handleActionItem(UdnWebView self, ActionMode mode, MenuItem item) {
        LoadObserver observer = self.loadObserver;
        if (observer != null) {
            EpubAct act = observer.container.act;

            int itemId = item.getItemId();
            if (itemId == R.id.epub_underline) {
                EpubBook ctl = act.epubCtl;
                if (ctl == null) {
                    Log.e("Dev-E", "PrvUdnWebViewHolder.onReaderUnderline(): mCtl == null");
                } else {
                    Objects.requireNonNull(ctl.epubFile);
                    Runnable applyLineStyleTask = new ApplyLineStyleTask(act);
                    act.runOnUiThread(applyLineStyleTask);
                }
            } else if (itemId == R.id.epub_highlighter) {
                EpubBook ctl = act.epubCtl;
                if (ctl == null) {
                    Log.e("Dev-E", "PrvUdnWebViewHolder.onReaderHighlight(): mCtl == null");
                } else {
                    Objects.requireNonNull(ctl.epubFile);
                    Runnable applyLightStyleTask = new ApplyLightStyleTask(act);
                    act.runOnUiThread(applyLightStyleTask);
                }
            } else if (itemId == R.id.epub_note) {
                // getSelText fills the static selText field, which is read directly here rather
                // than through the instance.
                self.getSelText();
                if (selText != null) {
                    EpubBook ctl = act.epubCtl;
                    if (ctl == null) {
                        Log.e("Dev-E", "PrvUdnWebViewHolder.onReaderNote(): mCtl == null");
                    } else {
                        Objects.requireNonNull(ctl.epubFile);
                        Runnable loadNoteAnchorTask = new LoadNoteAnchorTask(act);
                        act.runOnUiThread(loadNoteAnchorTask);
                    }
                }
            } else if (itemId == R.id.epub_wiki) {
                self.getSelText();
                String s = selText;
                if (s != null) {
                    Objects.requireNonNull(act);
                    // Uri.encode percent-escapes the selection so that spaces and CJK characters
                    // survive in the query, e.g. "a b" becomes "a%20b".
                    String url = "https://zh.m.wikipedia.org/w/index.php?search=" + Uri.encode(s);
                    DialogUtils.openInAppBrowser(act, url);
                    act.logEventSimple("epub_wiki");
                }
            } else if (itemId == R.id.epub_translate) {
                Objects.requireNonNull(act);
                String url = "https://translate.google.com";
                DialogUtils.openInAppBrowser(act, url);
                act.logEventSimple("epub_translate");
            } else {
                if (itemId == R.id.epub_dict) {
                    self.getSelText();
                    String s = selText;
                    if (s != null) {
                        Runnable show_dict_task = new ShowDictionaryTask(act, s);
                        act.runOnUiThread(show_dict_task);
                    }
                }
            }
        }

        // Reached for every item, even with no observer, so the menu always closes, focus is
        // dropped and the click counts as consumed.
        mode.finish();
        self.clearFocus();
        return true;
    }

    /**
     * Used for the non-floating action mode; returning false from onPrepareActionMode tells the
     * framework the menu was not changed.
     */
    public class SelectionCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.epub_act_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return handleActionItem(UdnWebView.this, mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {}
    }

    /**
     * Floating toolbar variant (API 23+). Besides the same menu handling, it supplies the
     * selection rectangle used to place the toolbar.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public class SelectionCallback2 extends ActionMode.Callback2 {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.epub_act_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return handleActionItem(UdnWebView.this, mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {}

        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            UdnWebView self = UdnWebView.this;
            selPosText = null;
            // A fresh latch and a cleared result are set before the script runs, so the wait below
            // cannot pick up bounds from an earlier request.
            selPosLatch = new CountDownLatch(1);
            Context context = self.getContext();
            {
                // the script is read once from assets and cached
                String js = UtilityKt.selPosScript;
                if (js == null) {
                    js = AppUtils.readAssetText(context, "js/get_sel_pos.js");
                    UtilityKt.selPosScript = js;
                }
                self.evaluateJavascript(js, null);
            }

            // the script reports the selection bounds through the JS interface
            try {
                // On timeout, await returns false and the code goes on with whatever selPosText
                // holds. If the thread is interrupted, the latch is not cleared.
                if (! selPosLatch.await(1, TimeUnit.SECONDS))
                    Log.e("Dev-E", "prvGetSelPos(): !stCountDownLatch.await()");
                selPosLatch = null;
            } catch (InterruptedException e) {
                Log.e("Dev-E", "prvGetSelPos(): e = " + e);
            }

            String text = UdnWebView.selPosText;
            if (text != null) {
                String[] s = text.split(",");
                // Expects "left,top,right,bottom" in CSS pixels. With "10,20,110,40" and density
                // 2, outRect becomes (20,40,220,80). A part that fails to parse becomes 0. Any
                // other part count leaves outRect untouched.
                if (s.length == 4) {
                    float left = NumberParser.parseFloatOr(s[0], 0);
                    float top = NumberParser.parseFloatOr(s[1], 0);
                    float right = NumberParser.parseFloatOr(s[2], 0);
                    float bottom = NumberParser.parseFloatOr(s[3], 0);

                    float density = UdnWebView.this.density;
                    left *= density;
                    top *= density;
                    right *= density;
                    bottom *= density;
                    outRect.left = (int)left;
                    outRect.top = (int)top;
                    outRect.right = (int)right;
                    outRect.bottom = (int)bottom;
                }
                // Cleared after use so a later call never reuses stale bounds.
                selPosText = null;
            }
        }
    }

    /**
     * Width of one horizontal page in pixels, derived from the static dp width. Every
     * page-to-offset conversion in this class goes through it.
     */
    public static float getReflowWidthPixel(@NonNull Context context) {
        return ContextUtils.dipToPx(context, reflowWinInnerWidth);
    }

    // region internal -----
    public float density = 1;

    /**
     * Per-view inner width in dp, set by setWinInnerWidth. scrollToEx uses it only to cross-check
     * the page index.
     */
    public int winInnerWidth;
    /**
     * Supplies the zoom factor that onDraw applies.
     */
    public @Nullable FlUdnWebViewContainer container;

    /**
     * Both fields are cleared by each load and by clearPage. checkLoading2 uses them to force the
     * flag true after a timeout.
     */
    public boolean loading;
    public @Nullable Long loadStartTime;

    /**
     * Registered once under the name "AndroidNew"; see setJsInterface.
     */
    public @Nullable JsInterface jsInterface;

    // 只分頁顯示時用
    public int curPage;

    /**
     * Shared by all instances. The width is written by setWinInnerWidth of any view showing a
     * non-fixed chapter, so every view pages by the last such width.
     */
    public static int reflowWinInnerWidth;
    public static int reflowPadding;
    public static int reflowOffset;

    /**
     * singleTapConfirmed stays true for 500 ms after a confirmed tap. clickRegistered marks that a
     * click was already handled by the page, so the next confirmed tap is swallowed.
     */
    public boolean singleTapConfirmed;
    public boolean clickRegistered;

    // region for Selection -----
    public static @Nullable CountDownLatch selPosLatch;
    /**
     * Static result slots shared by every instance, so only one selection request at a time gives
     * a meaningful value.
     */
    public static @Nullable String selPosText;
    // endregion for Selection -----

    // region for SelectedText -----
    public static @Nullable CountDownLatch selTextLatch;
    public static @Nullable String selText;
    // endregion for SelectedText -----

    // region for LoadObserver -----
    public @Nullable LoadObserver loadObserver;

    /**
     * Final so that callers holding the list see it cleared and refilled in place across loads.
     */
    public final @NonNull PageList pageList = new PageList();
    // endregion for LoadObserver -----

    public class TouchHandler implements OnTouchListener {
        /**
         * The gestureListener field initializer runs before this constructor body, so the detector
         * is built around a non-null listener.
         */
        public TouchHandler(@NonNull Context context) {
            gestureDetector = new GestureDetector(context, gestureListener);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // GestureDetector has no scroll-end callback, so the ACTION_UP that ends a drag calls
            // onScrollEnd here. This happens before the event reaches the detector, where onFling
            // may fire. scrolled comes from SwipeGestureListener.
            if (gestureListener.scrolled) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    gestureListener.onScrollEnd();
            }
            return gestureDetector.onTouchEvent(event);
        }

        public final @NonNull ReflowGestureListener gestureListener = new ReflowGestureListener();
        public final @NonNull GestureDetector gestureDetector;
    }

    public class ReflowGestureListener extends SwipeGestureListener {
        /**
         * Set by onFling and consumed by ResetScrollTask, so a gesture that already turned the
         * page is not also snapped back.
         */
        public boolean flinged;

        /**
         * In horizontal mode a snap back to curPage is posted 100 ms later. The delay lets a fling
         * from the same ACTION_UP, which is dispatched after this call, set flinged first.
         */
        public void onScrollEnd() {
            scrolled = false;
            if (loadObserver == null) {
                Log.e("Dev-E", "PrvOnGestListenerReflow.onFling(): mLoadObserver == null");
            } else {
                EpubAct act = loadObserver.container.act;
                boolean fix = act.app.isEpubScrollHorizontal();
                if (fix) {
                    // A Handler created here binds to the looper of the calling thread, which is
                    // the touch-dispatch thread.
                    Handler h = new Handler();
                    Runnable t = new ResetScrollTask();
                    h.postDelayed(t, 100);
                }
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (scrolled)
                Log.e("Dev-E", "PrvOnGestListenerReflow.onFling(): mIsScrolling");
            if (loadObserver == null) {
                Log.e("Dev-E", "PrvOnGestListenerReflow.onFling(): mLoadObserver == null");
                return false;
            }

            // Set even when the direction is unclear. In that case the snap back is done at once
            // below, and the delayed reset only clears the flag.
            flinged = true;
            // swipeDirection comes from the base class: 1 goes left, 0 goes right, and any other
            // value snaps back in horizontal mode. In vertical mode the fling is left unconsumed.
            int dir = swipeDirection(e1, e2, velocityX, velocityY);
            EpubAct act = loadObserver.container.act;
            switch (dir) {
                case 1:
                    act.onApproachLeft(true);
                    break;
                case 0:
                    act.onApproachRight(true);
                    break;
                default:
                    boolean fix = act.app.isEpubScrollHorizontal();
                    if (fix) {
                        flipToPage(curPage);
                    } else {
                        return false;
                    }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Floating action modes exist only from API 23. The null callback is replaced by the
            // startActionMode overrides below.
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.M) {
                startActionMode(null, ActionMode.TYPE_FLOATING);
            } else {
                startActionMode(null);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            singleTapConfirmed = true;
            // Clears the flag after 500 ms, which is the window in which regJsClick logs a late
            // page click.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    singleTapConfirmed = false;
                }
            }, 500);
            // A click already handled by the page consumes the flag, and the tap is not reported
            // again.
            if (clickRegistered) {
                clickRegistered = false;
            } else {
                if (loadObserver == null) {
                    Log.e("Dev-E", "PrvOnGestListenerReflow.onSingleTapConfirmed(): mLoadObserver == null");
                    return false;
                } else {
                    EpubAct act = loadObserver.container.act;
                    // Reports a tap on no element, with its x coordinate, to the activity.
                    act.onReaderClickNone(UdnWebView.this, event.getX());
                    return true;
                }
            }
            return false;
        }

        // region internal
        public class ResetScrollTask implements Runnable {
            @Override
            public void run() {
                if (flinged)
                    flinged = false;
                else {
                    UdnWebView self = getOuterView();
                    self.flipToPage(curPage);
                }
            }
        }

        /**
         * Gives the nested task access to the enclosing view.
         */
        private UdnWebView getOuterView() {
            return UdnWebView.this;
        }
        // endregion internal
    }

    // endregion internal -----

    public void setWinInnerWidth(int value) {
        // For fixed-layout chapters only the per-view width is stored. Otherwise the shared static
        // width is overwritten too, and a change from a different nonzero value is logged. isFix
        // is false without an observer, so the static width is updated then as well.
        winInnerWidth = value;
        boolean fix = isFix();
        if (fix) return;

        if (reflowWinInnerWidth != 0 && reflowWinInnerWidth != value) {
            Log.e("Dev-E", "setWinInnerWidth(): stReflowWinInnerWidth != width.");
                Log.e("Dev-E", "setWinInnerWidth(): stReflowWinInnerWidth = " + reflowWinInnerWidth);
                Log.e("Dev-E", "setWinInnerWidth(): width = " + value);
        }
        reflowWinInnerWidth = value;
    }

    public boolean checkLoading2() {
        // While loading is true, the timer is cleared and true is returned. While it is false, the
        // first call starts the clock and a later call more than 2000 ms after it forces true. For
        // example, calls at 0, 1500 and 2100 ms return false, false, true. Any exception also
        // forces true.
        if (loading) {
            loadStartTime = null;
        } else {
            try {
                //noinspection ConstantConditions
                if (loadStartTime == null) {
                    loadStartTime = SystemClock.elapsedRealtime();
                } else {
                    long diff = SystemClock.elapsedRealtime() - loadStartTime;
                    if (diff > 2000 /*DIFF_2000*/) {
                        Log.w("Dev-W", "checkLoading(): diff > DIFF_2000");
                        Log.w("Dev-W", "checkLoading(): diff = " + diff);
                        loading = true;
                        loadStartTime = null;
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logWithException("checkLoading(): e = ", e, "Dev-E");
                loading = true;
                loadStartTime = null;
            }
        }
        return loading;
    }

    // region like PageFlipper -----
    @MainThread
    public void flipToPage(int page) {
        {
            // Calls off the main thread and out-of-range pages are rejected with a log, and the
            // view does not move.
            String msg = "UdnWebView.flipToPage()";
            if (! UtilityKt.isMainThread(msg)) {
                return;
            }
        }

        {
            String msg = "UdnWebView.flipToPage()";
            if (! checkPage(msg, page)) {
                return;
            }
        }

        boolean animated = false;
        flipToPageInternal(page, animated);
    }

    /**
     * Does no range check, so callers must pass a valid page. With a reflow width of 1080 px, page
     * 2 scrolls to x 2160; the cast truncates fractional widths toward zero.
     */
    @MainThread
    public final void flipToPageInternal(int page, boolean animated) {
        {
            String msg = "prvFlipToPage()";
            if (! UtilityKt.isMainThread(msg)) {
                return;
            }
        }

        curPage = page;
        Context context = getContext();
        float reflowWidth = getReflowWidthPixel(context);
        int x = (int)(curPage * reflowWidth);
        scrollTo(x, 0);

        String msg = "UdnWebView.prvFlipToPage()";
        notifyChangePage(msg, animated);
    }

    /**
     * Reports the chapter index (observer pageIndex) together with curPage. Without an observer it
     * only logs under the caller's tag.
     */
    @MainThread
    public final void notifyChangePage(@NonNull String msg, boolean animated) {
        {
            String msg2 = "prvEpubActOnChangePage()";
            if (! UtilityKt.isMainThread(msg2)) {
                Log.e("Dev-E", "prvEpubActOnChangePage(): methodName = " + msg);
                return;
            }
        }

        if (loadObserver != null) {
            EpubAct act = loadObserver.container.act;
            act.onChangePage2(loadObserver.pageIndex, curPage, animated);
        } else {
            Log.e("Dev-E", msg + ": mLoadObserver == null");
        }
    }

    /**
     * Accepts 0 <= page <= pages - 1. With 5 pages, 0..4 pass and 5 fails. getPages returns
     * Integer.MIN_VALUE when it has no observer or item, which fails the pages < 0 test.
     */
    public final boolean checkPage(@NonNull String msg, int page) {
        if (page < 0) {
            Log.e("Dev-E", msg + ": page < 0");
            Log.e("Dev-E", msg + ": page = " + page);
            return false;
        }

        int pages = getPages();
        if (pages < 0) {
            Log.e("Dev-E", msg + ": pages < 0");
            Log.e("Dev-E", msg + ": pages = " + pages);
            return false;
        }

        if (page > pages - 1) {
            Log.e("Dev-E", msg + ": page > pages - 1");
            Log.e("Dev-E", msg + ": page = " + page);
            Log.e("Dev-E", msg + ": pages = " + pages);
            return false;
        }

        return true;
    }
    // endregion like PageFlipper -----

    // region Editor: for SpineItem -----
    @Override
    public void loadDataWithBaseURL(@Nullable String baseUrl, String data, @Nullable String mimeType, @Nullable String encoding, @Nullable String historyUrl) {
        // A direct call is routed through loadDataWithBaseUrlEx2 with no observer. The given
        // mimeType, encoding and historyUrl are dropped, so no token substitution or interface
        // binding happens.
        Log.w("Dev-W", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Log.w("Dev-W", "loadDataWithBaseURL() was called.");
        Log.w("Dev-W", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        loadDataWithBaseUrlEx2(null, baseUrl, data);
    }

    public void loadDataWithBaseUrlEx2(@Nullable LoadObserver observer, @Nullable String baseUrl, @NonNull String data) {
        // Paging state is reset before the new document loads, so stale pages, page index and
        // timeout state never carry over to the next item.
        loading = false;
        loadStartTime = null;
        pageList.clear();
        loadObserver = observer;
        curPage = 0;
        if (observer == null) {
            Log.e("Dev-E", "loadDataWithBaseUrlEx(): loadObserver == null");
        } else {
            // Every "[token]" occurrence is replaced with the observer's load token id.
            if (data.contains("[token]")) {
                String tokenValue = String.valueOf(observer.loadToken.id);
                data = data.replace("[token]", tokenValue);
            } else {
                Log.e("Dev-E", "loadDataWithBaseUrlEx(): !htmlCont.contains(AbsApp.TOKEN)");
            }

            String name = "LoadEpubObserver";
            // Removing first lets a reused view expose the new observer under the same name.
            removeJavascriptInterface(name);
            addJavascriptInterface(observer, name);
        }

        // MIME (Multipurpose Internet Mail Extensions) 中文是"多用途互聯網郵件拓展類型"。
        // 是設定某種擴展名的文件用一種應用程式來打開的方式類型，當該擴展名文件被訪問的時候，
        // 瀏覽器會自動使用指定應用程式來打開
        String mime = "text/html";
        String encoding = StandardCharsets.UTF_8.name();
        // Note! historyUrl is not check
        super.loadDataWithBaseURL(baseUrl, data, mime, encoding, null);
    }

    /**
     * Resets the same state as a load, then hides the view and shows an empty page. With no
     * observer afterwards, getPages, isFix and notifyChangePage log and fall back.
     */
    public void clearPage() {
        loading = false;
        loadStartTime = null;
        pageList.clear();
        loadObserver = null;
        curPage = 0;
        setVisibility(INVISIBLE);
        loadUrl("about:blank");
    }
    // endregion Editor: for SpineItem -----

    @Override
    public void onDraw(Canvas canvas) {
        float scale;
        FlUdnWebViewContainer webViewContainer = container;
        if (webViewContainer != null) {
            scale = webViewContainer.getCurFactor();
        } else {
            scale = 1;
        }

        // save and restore keep the zoom from leaking into later drawing on the same canvas. A
        // factor of 1.5 draws the content 50% larger from the origin.
        if (scale != 1) {
            // restore matrix transform
            canvas.save();
            canvas.scale(scale, scale);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    // region Selection -----
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // The caller's callback is ignored; the reader menu callback is always used.
        ActionMode.Callback wrapper = new SelectionCallback();
        return super.startActionMode(wrapper);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // Only floating modes get the reader callback. Other types keep the caller's callback.
        if (type == ActionMode.TYPE_FLOATING) {
            ActionMode.Callback wrapper2 = new SelectionCallback2();
            return super.startActionMode(wrapper2, type);
        } else {
            return super.startActionMode(callback, type);
        }
    }

    public void regJsClick() {
        // A confirmed tap within the last 500 ms has already been reported, so this click arrives
        // too late to suppress it and is only logged.
        if (singleTapConfirmed) {
            String err = "Dev-E";
            Log.e(err, "UdnWebView.regJsClick(): mSingleTapConfirmed");
        }
        clickRegistered = true;
    }

    @Override
    public boolean shouldToggleToolBar() {
        return false;
    }
    // endregion Selection -----

    public final void getSelText() {
        // Blocks the caller for up to one second while the script result arrives. The result lands
        // in the static selText, which stays null on timeout.
        selText = null;
        selTextLatch = new CountDownLatch(1);
        Context ctx = getContext();
        // the script is read once from assets and cached
        String js = UtilityKt.selTextScript;
        if (js == null) {
            js = AppUtils.readAssetText(ctx, "js/get_sel_text.js");
            UtilityKt.selTextScript = js;
        }
        evaluateJavascript(js, null);
        // the script reports the selected text through the JS interface
        try {
            if (!selTextLatch.await(1, TimeUnit.SECONDS)) {
                Log.e("Dev-E", "prvGetSelText(): !stGetSelTextLatch.await()");
            }
            selTextLatch = null;
        } catch (InterruptedException e) {
            Log.e("Dev-E", "prvGetSelText(): e = " + e);
        }
    }

    //--- for LoadObserver 以下 ---
    @MainThread
    public void scrollToEx(int x, int y) {
        // Without an observer the view is treated as paged.
        boolean continuous = false;
        {
            String msg = "UdnWebView.scrollToEx()";
            if (! UtilityKt.isMainThread(msg)) {
                return;
            }
        }

        if (loadObserver != null) {
            EpubAct act = loadObserver.container.act;
            if (! act.app.isEpubScrollHorizontal()) {
                continuous = true;
            }
        }
        // In vertical mode there is no paging: curPage becomes 0 and only y is applied.
        if (continuous) {
            curPage = 0;
            scrollTo(0, y);
        } else {
            {
                Context context = getContext();
                float scrollX = x;
                float scrollPixel = getReflowWidthPixel(context);
                // The offset is truncated down to a page index. With 1080 px pages, x 2500 gives
                // page 2.
                curPage = (int) (scrollX / scrollPixel);
            }
            {
                Context context = getContext();
                float scrollX = x;
                float winPixel = ContextUtils.dipToPx(context, winInnerWidth);
                // Cross-check with the per-view width. A mismatch is only logged and does not
                // change curPage.
                int chkPage = (int) (scrollX / winPixel);
                if (chkPage != curPage) {
                    String err = "Dev-W";
                    Log.w(err, "UdnWebView.scrollToEx(): chkPage != mCurPage");
                    Log.w(err, "UdnWebView.scrollToEx(): chkPage = " + chkPage);
                    Log.w(err, "UdnWebView.scrollToEx(): mCurPage = " + curPage);
                    float winfPixel = ContextUtils.dipToPx(getContext(), winInnerWidth);
                    Log.w(err, "UdnWebView.scrollToEx(): prvGetScrollXPixelF() = " + winfPixel);
                    err = "Dev-W";
                    Log.w(err, "UdnWebView.scrollToEx(): staticReflowWinInnerWidthPixelF() = " + getReflowWidthPixel(getContext()));
                }
            }

            {
                // Scrolls to the exact page boundary, so x 2500 ends at 2160. This snaps partial
                // offsets to whole pages.
                Context context = getContext();
                float scrollPix = getReflowWidthPixel(context);
                int scrollX2 = (int) (curPage * scrollPix);
                scrollTo(scrollX2, 0);
            }

            String msg = "UdnWebView.scrollToEx()";
            notifyChangePage(msg, false);
        }
    }

    /**
     * Only the first interface is registered; later calls are logged and ignored, so the
     * registered object cannot be replaced.
     */
    public void setJsInterface(@NonNull JsInterface jsInterface) {
        if (this.jsInterface == null) {
            String name = "AndroidNew";
            addJavascriptInterface(jsInterface, name);
            this.jsInterface = jsInterface;
            return;
        }
        Log.w("Dev-W", "UdnWebView.setJsInterface(): mJsInterface != null");
    }
    //--- for LoadObserver 以上 ---

    public int getCurPage() {
        return curPage;
    }

    public void setFlCont(@Nullable FlUdnWebViewContainer container) {
        this.container = container;
    }

    @Nullable
    public JsInterface getJsInterface() {
        return jsInterface;
    }

    @Nullable
    public Integer getChapter() {
        return (loadObserver == null) ? null : loadObserver.pageIndex;
    }

    public int getPages() {
        // Integer.MIN_VALUE marks an unknown page count, either with no observer or no matching
        // item; checkPage treats it as invalid.
        if (loadObserver == null) {
            Log.e("Dev-E", "UdnWebView.getPages(): (mLoadObserver == null");
            return Integer.MIN_VALUE;
        } else {
            ItemRef ref = loadObserver.container.getItemRef(loadObserver.pageIndex);
            if (ref == null) {
                return Integer.MIN_VALUE;
            } else {
                return ref.getPages();
            }
        }
    }

    public boolean isFix() {
        // Asks the observer's navigation whether the chapter has a fixed layout. It is false with
        // no observer, which makes setWinInnerWidth update the shared width.
        if (loadObserver == null) {
            Log.e("Dev-E", "UdnWebView.isFix(): mLoadObserver == null");
            return false;
        } else {
            int pageIndex = loadObserver.pageIndex;
            return loadObserver.container.navigation.isFixedChapter(pageIndex);
        }
    }
}
