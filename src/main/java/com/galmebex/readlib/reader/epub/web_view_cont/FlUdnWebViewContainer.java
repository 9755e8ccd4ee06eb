/*
 * Hosts two web views that show fixed-layout book pages and lets the reader zoom, pan and tap
 * them. A Layout records where the page sits in the container, how far it is zoomed, and where the
 * content and the left and right web views sit within it. Pinch and double-tap gestures go through
 * beginScale and applyScale, which rescale _curLayout around a pivot and keep it on screen with
 * clampPosition. Drags pan _curLayout the same way. Both then post doScaleAndScroll to move the
 * views, while taps are mapped back to unzoomed page units and sent to the page that was hit.
 * onInitFixedTextLayouts must run, with _initLayout already set, before any of this can act on a
 * layout; until then these paths log and return.
 */
package com.galmebex.readlib.reader.epub.web_view_cont;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.reader.epub.EpubAct;
import com.galmebex.readlib.reader.epub.EpubBook;

import app.callback.JsInterface;
import app.common.ErrorLogger;
import app.geometry.FloatRect;
import app.math.FloatPair;
import app.reader2.EpubLoadObserver;
import app.ui.ViewAnimator;
import app.util4.StringHelper;
import app.ui2.ConsoleLogChromeClient;
import app.ui2.UtilityKt;
import app.video.SwipeGestureListener;
import app.video.UdnWebView;

/**
 * FL : FrameLayout
 */
@SuppressLint("ViewConstructor")
public class FlUdnWebViewContainer extends FrameLayout implements EpubAct.TapListener {
    /**
     * Both views are created and added in the constructor. In left-to-right books webView1 is the
     * left one; isRtl() swaps the roles in tap mapping and in doScaleAndScroll.
     */
    @NonNull public final UdnWebView webView1;
    @NonNull public final UdnWebView webView2;
    /**
     * Assigned by setBook. Tap, scroll-apply, layout and fling paths log and skip their work while
     * it is null.
     */
    public EpubBook _epubBook;
    /**
     * Layout filled by onInitFixedTextLayouts, which reads it and then copies it into _curLayout;
     * reset sets both layouts to null.
     */
    public Layout _initLayout;
    /**
     * Working layout that zoom and pan change in place. Its top-left is the pan offset in
     * container pixels, and its width and height grow with factor.
     */
    public Layout _curLayout;
    /**
     * Direction of the last applied scale, which picks whether a double tap steps up or down
     * ZOOM_LEVELS. It starts true, so the first double tap zooms in.
     */
    public boolean _zoomingIn = true;
    /**
     * Non-null only between onScaleBegin and onScaleEnd, or inside _reqDblClickScale. applyScale
     * refuses to run without it, and onScroll does not pan while it is set.
     */
    public ScalePivot _scalePivot;

    /**
     * Static, so every container shares one screen rectangle. clampPosition uses its left and top
     * as the screen origin and its right and bottom as the screen width and height.
     */
    public @NonNull static final ScreenRect _screenRect = new ScreenRect();
    private static final float MAX_ZOOM_FACTOR = 3f;
    /**
     * Double-tap steps, each roughly 1.32 times the one before. The last step equals the clamp
     * ceiling that applyScale enforces.
     */
    public static final float[] ZOOM_LEVELS = {1f, 1.32f, 1.742f, 2.299f, MAX_ZOOM_FACTOR};

    /**
     * Position and size of the whole zoomable page. As with every FloatRect here, getRight and
     * getBottom hold width and height rather than edges: the code builds rects as (x, y, width,
     * height) and adds left plus right to get an edge. contentRect and the side rects are measured
     * from the layout's own origin.
     */
    public static class Layout extends FloatRect {
        /**
         * 1 means unzoomed; applyScale keeps it in the range 1 to MAX_ZOOM_FACTOR.
         */
        public float factor = 1f;

        public @Nullable FloatRect leftRect;
        public @Nullable FloatRect rightRect;

        public final @NonNull FloatRect contentRect = new FloatRect();

        public Layout() {
        }

        public Layout(@NonNull FloatRect rect) {
            super(rect);
        }

        /**
         * Deep copy. The side rects are rebuilt as new FloatRect objects, and contentRect is
         * copied into dst's existing instance, so dst and src share no rect. applyScale depends on
         * this because it scales its copy's rects in place before copying them back.
         */
        public static void copyLayout(Layout dst, Layout src) {
            dst.copyFrom(src);
            dst.factor = src.factor;
            dst.contentRect.copyFrom(src.contentRect);
            if(src.leftRect != null)
                dst.leftRect = new FloatRect(src.leftRect);
            else
                dst.leftRect = null;

            if(src.rightRect != null)
                dst.rightRect = new FloatRect(src.rightRect);
            else
                dst.rightRect = null;
        }

        /**
         * The test is strict, so at exactly 1 onScroll and onFling hand the gesture on instead of
         * panning.
         */
        public static boolean isZoomed(Layout layout) {
            return layout.factor > 1f;
        }

        /**
         * Turns a layout-relative rect into container coordinates: it shifts left and top by the
         * layout origin and keeps width and height. For example, with the layout at (-100, -50)
         * and rect (20, 30, 400, 600), the result is (-80, -20, 400, 600).
         */
        public final @NonNull FloatRect offsetRect(@NonNull FloatRect rect) {
            FloatRect ret = new FloatRect();
            ret.setLeft(this.getLeft() + rect.getLeft());
            ret.setTop(this.getTop() + rect.getTop());

            ret.setRight(rect.getRight());
            ret.setBottom(rect.getBottom());

            return ret;
        }

        /**
         * Moves only the origin. Size, factor and the inner rects stay as they are, because those
         * are relative to this origin.
         */
        public final void offset(float dx, float dy) {
            topLeft.first = topLeft.first.floatValue() + dx;
            topLeft.second = topLeft.second.floatValue() + dy;
        }

        // Keeps the content inside the screen, centering it when smaller than the screen.
        public static void clampPosition(Layout layout) {
            // Content bounds in container coordinates, with right and bottom still holding width
            // and height.
            FloatRect boundRect = new FloatRect();
            boundRect.setLeft(layout.getLeft() + layout.contentRect.getLeft());
            boundRect.setTop(layout.getTop() + layout.contentRect.getTop());

            boundRect.setRight(layout.contentRect.getRight());
            boundRect.setBottom(layout.contentRect.getBottom());

            // Processing Horizantal
            float dx = 0f;
            // Content at least as wide as the screen is pinned so no gap shows: a left edge past 0
            // is pulled back to 0, and a right edge short of the screen's right is pushed out.
            // With screen 1000, content 1500 and left -700, the right edge is 800, so dx is 200.
            // Narrower content is centred instead: with content 600 at left 50, dx is (1000-600)/2
            // - 50 = 150.
            if(boundRect.getRight() >= _screenRect.getRight())
            {
                final float clipLeft = boundRect.getLeft();
                if(clipLeft > 0f)
                    dx = -clipLeft;
                else
                {
                    final float clipRight = boundRect.getRight() + clipLeft;
                    final float screenRight = _screenRect.getLeft() + _screenRect.getRight();
                    if(clipRight < screenRight)
                        dx = screenRight - clipRight;
                }
            }
            else
                dx = (_screenRect.getRight() - boundRect.getRight()) / 2f - boundRect.getLeft();

            if(dx != 0f)
                layout.offset(dx, /*dy=*/ 0f);

            // Processing Vertical
            float dy = 0f;
            // Same two cases as the horizontal pass, using top and height against the screen's top
            // and height.
            if(boundRect.getBottom() >= _screenRect.getBottom())
            {
                final float clipTop = boundRect.getTop();
                if(clipTop > 0f)
                    dy = -clipTop;
                else
                {
                    final float clipBottom = boundRect.getBottom() + clipTop;
                    final float screenBottom = _screenRect.getTop() + _screenRect.getBottom();
                    if(clipBottom < screenBottom)
                        dy = screenBottom - clipBottom;
                }
            }
            else
                dy = (_screenRect.getBottom() - boundRect.getBottom()) / 2 - boundRect.getTop();

            if(dy != 0f)
                layout.offset(/*dx=*/ 0f, dy);
        }

        @Override
        public @NonNull String toString() {
            String str = StringHelper.arrayToString(factor, super.toString(), leftRect, rightRect, contentRect);
            return str;
        }
    }

    /**
     * type is 0 for no hit, 1 for the left web view and 2 for the right one. position is set only
     * after the tap passes the content check, in unzoomed units relative to the hit view.
     */
    public static class HitTarget {
        public final int type;   // 0=invalid, 1=left webview, 2=right webview
        public final @NonNull FloatPair position = new FloatPair(4);

        public HitTarget(int type) {
            this.type = type;
        }

        @Override
        public @NonNull String toString() {
            String str = StringHelper.arrayToString(type, position);
            return str;
        }
    }

    /**
     * The pivot is kept as fractions of the layout's width and height, so it still points at the
     * same content after the layout is resized.
     */
    public static class ScalePivot {
        public final float fracX;
        public final float fracY;

        public ScalePivot(float fracX, float fracY) {
            this.fracX = fracX;
            this.fracY = fracY;
        }

        @Override
        public @NonNull String toString() {
            String str = StringHelper.arrayToString(fracX, fracY);
            return str;
        }
    }

    /**
     * The web views are created, linked back to this container, configured and added as full-size
     * children. Each setupWebView call adds its view, so calling it again would add the same view
     * twice.
     */
    public FlUdnWebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        webView1 = new UdnWebView(getContext());
        webView1.setFlCont(this);

        webView2 = new UdnWebView(getContext());
        webView2.setFlCont(this);

        setupWebView(webView1);
        setupWebView(webView2);

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Always returns true, so once installed it consumes the whole touch stream.
     */
    public class TouchHandler implements OnTouchListener {
        public final @NonNull ScaleGestureDetector scaleDetector;
        public final @NonNull GestureHandler gestureHandler;
        public final @NonNull GestureDetector gestureDetector;

        public TouchHandler(@NonNull Context context) {
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            gestureHandler = new GestureHandler();
            gestureDetector = new GestureDetector(context, gestureHandler);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The scale detector sees every event first, so a pinch is tracked even when the
            // release is swallowed below.
            scaleDetector.onTouchEvent(event);

            // Swallow the release that ends a scroll of the zoomed layout.
            if(gestureHandler.scrolled && event.getAction() == MotionEvent.ACTION_UP) {
                // onScroll sets the flag again on each pan step, so clearing it means only the
                // release that ends that pan is swallowed.
                gestureHandler.scrolled = false;
                return true;
            }

            gestureDetector.onTouchEvent(event);

            return true;
        }
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true is what makes the detector deliver onScale calls for this gesture.
            beginScale(detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Clearing the pivot lets onScroll pan again and makes applyScale refuse to run until
            // the next onScaleBegin.
            _scalePivot = null;    // clear
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(_curLayout == null) {
                Log.e("Dev-E", "onScale(): mCurLayout == null");
                return true;
            }

            float scale = detector.getScaleFactor();
            // getScaleFactor is relative to the previous event. Multiplying by the current factor
            // gives an absolute target, and applyScale clamps that target before turning it back
            // into a ratio.
            float newFactor = _curLayout.factor * scale;   // It is NOT only delta.

            applyScale(newFactor);
            return true;
        }
    }

    public class GestureHandler extends SwipeGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // tap position in the container
            float x = e.getX();
            float y = e.getY();

            // Which WebView was hit; 0 when the tap is outside them.
            HitTarget target = new HitTarget(0);
            if(_curLayout == null)
                Log.e("Dev-E", "prvCheckHitWebView(): mCurLayout == null");
            else if(_epubBook == null)
                Log.e("Dev-E", "prvCheckHitWebView(): mEpubCtl == null");
            else {
                // content container offset
                float contX = x - _curLayout.getLeft();
                // The tap is now relative to the layout origin, the same space as contentRect and
                // the side rects.
                float contY = y - _curLayout.getTop();

                // Is click action inside the Whole content container ?
                if (contX < _curLayout.contentRect.getLeft()) {
                    // A tap outside the content rect on any side leaves type 0, and no position is
                    // computed.
                    target = new HitTarget(0);
                } else if (contX > _curLayout.contentRect.getLeft() + _curLayout.contentRect.getRight()) {
                    target = new HitTarget(0);
                } else if (contY < _curLayout.contentRect.getTop()) {
                    target = new HitTarget(0);
                } else if (contY > _curLayout.contentRect.getTop() + _curLayout.contentRect.getBottom()) {
                    target = new HitTarget(0);
                } else {
                    // Hit left-container ? ----------------------------
                    if (_curLayout.leftRect != null && contX >= _curLayout.leftRect.getLeft() && contX <= (_curLayout.leftRect.getLeft() + _curLayout.leftRect.getRight())) {
                        // The left rect is checked first. Only its horizontal range is tested,
                        // since the vertical range was already checked against the content rect.
                        // Subtracting the rect origin makes the position relative to that web
                        // view.
                        target = new HitTarget(1);
                        contX -= _curLayout.leftRect.getLeft();
                        contY -= _curLayout.leftRect.getTop();

                    // Hit right-container ?  ---------------------------
                    } else if (_curLayout.rightRect != null && contX >= _curLayout.rightRect.getLeft() && contX <= (_curLayout.rightRect.getLeft() + _curLayout.rightRect.getRight())) {
                        target = new HitTarget(2);
                        contX -= _curLayout.rightRect.getLeft();
                        contY -= _curLayout.rightRect.getTop();

                    } else {
                        // Hit nothing.
                        Log.e("Dev-E", "checkHit(): Can not decide click on which WebView.");
                        Log.e("Dev-E", "checkHit(): x = " + x);
                        Log.e("Dev-E", "checkHit(): y = " + y);
                        Log.e("Dev-E", "checkHit(): contX = " + contX);
                        Log.e("Dev-E", "checkHit(): contY = " + contY);
                        Log.e("Dev-E", "checkHit(): mLeftWebViewRect = " + _curLayout.leftRect);
                        Log.e("Dev-E", "checkHit(): mRightWebViewRect = " + _curLayout.rightRect);
                        target = new HitTarget(0);
                    }

                    // normalize
                    target.position.first = contX / _curLayout.factor;
                    // Dividing by the zoom factor maps zoomed pixels back to unzoomed page units,
                    // the space the page rects use. At factor 2, contX 300 becomes 150. This also
                    // runs for the "hit nothing" case, but type 0 selects no web view below.
                    target.position.second = contY / _curLayout.factor;
                }
            }

            if(_curLayout != null && _epubBook != null) {
                // In right-to-left books webView2 occupies the left slot; doScaleAndScroll uses
                // the same swap.
                WebView laWebView = _epubBook.navigation.isRtl() ? webView2 : webView1;   // Left webView
                WebView raWebView = _epubBook.navigation.isRtl() ? webView1 : webView2;   // Right webView
                WebView webView = null;
                switch(target.type) {
                    case 1: webView = laWebView; break;
                    case 2: webView = raWebView; break;
                }

                if(webView != null) {
                    FloatPair position = target.position;   // ePub unit

                    UdnWebView.ReflowPage hitPage = null;
                    for(UdnWebView.ReflowPage reflowPage: ((UdnWebView)webView).pageList) {
                        // The first page whose rect contains the point wins. The vertical range is
                        // widened by maxOffset above and below the page rect.
                        if(position.first.floatValue() >= reflowPage.getLeft() && position.first.floatValue() <= reflowPage.getLeft() + reflowPage.getRight()
                        && position.second.floatValue() >= (reflowPage.getTop() - reflowPage.maxOffset) && position.second.floatValue() <= (reflowPage.getTop() + reflowPage.getBottom() + reflowPage.maxOffset)) {
                            hitPage = reflowPage;
                            break;
                        }
                    }

                    if(hitPage != null) {
                        // The page id is quoted into a script call. Once the call is sent, the tap
                        // counts as handled and onReaderClickNone is skipped.
                        String js = "simuClickElem" + "A('" + hitPage.pageId + "')";
                        webView.evaluateJavascript(js, null);
                        return true;
                    }
                }
            }
            // A tap that reaches no page, including a tap outside the web views, is reported with
            // its raw x in container pixels.
            if(_epubBook != null)
                _epubBook.act.onReaderClickNone(FlUdnWebViewContainer.this, /*tapPositionX=*/ e.getX());
            else
                Log.e("Dev-E", "onSingleTapConfirmed(): mEpubAct == null");

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The _curLayout check comes before any panning. While no layout exists the gesture is
            // consumed without effect.
            if(_curLayout == null) {
                Log.e("Dev-E", "onScroll(): mCurLayout == null");
                return true;
            }
            // Scroll the zoomed layout unless a scale is in progress.
            if(Layout.isZoomed(_curLayout) && _scalePivot == null) {
                // This marks the gesture so TouchHandler swallows its release. The distances are
                // previous position minus current, so they are negated to make the page follow the
                // finger.
                scrolled = true;
                _curLayout.offset(-distanceX, -distanceY);
                Layout.clampPosition(_curLayout);
                // The rects are computed after clamping and captured by the runnable below. Moving
                // the views waits for the next animation frame, and only positions change, not
                // sizes.
                FloatRect wvRect1 = _curLayout.leftRect != null ? _curLayout.offsetRect(_curLayout.leftRect) : null;
                FloatRect wvRect2 = _curLayout.rightRect != null ? _curLayout.offsetRect(_curLayout.rightRect) : null;

                postOnAnimation(new Runnable() {
                    @Override
                    public void run()
                    {
                        doScaleAndScroll(FlUdnWebViewContainer.this, wvRect1, wvRect2, /*animation=*/ false);
                    }
                });
                return true;
            } else {
                // Returning false leaves an unzoomed drag for the web view's own navigation.
                return false;   // Do navigate WebView instead.
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float targetFactor;
            if(_curLayout == null) {
                Log.e("Dev-E", "nextExpDblClickScale(): mCurLayout == null");
                targetFactor = 1f;
            } else {
                final float factor = _curLayout.factor;
                int levelIndex;
                // Zooming out: scan down from the top for the first level more than 0.03 below the
                // current factor. At 2.299, level 3 is skipped because it is equal, so the target
                // is 1.742. At factor 1 nothing is lower, so index 1 (1.32) is chosen, which zooms
                // back in.
                if(!_zoomingIn) {
                    for(levelIndex = ZOOM_LEVELS.length - 1; levelIndex >= 0; levelIndex--)
                        if(factor - ZOOM_LEVELS[levelIndex] > 0.03f)   // Add error-margin
                            break;

                    if(levelIndex < 0)
                        levelIndex = 1;
                } else {
                    // Zooming in: scan up from index 1 for the first level more than 0.03 above
                    // the factor, so 1 leads to 1.32. At or above the top level nothing qualifies
                    // and the target is index 3 (2.299). applyScale then flips _zoomingIn, so
                    // later taps walk back down.
                    levelIndex = ZOOM_LEVELS.length;
                    if(factor < ZOOM_LEVELS[ZOOM_LEVELS.length - 1])
                    {
                        for(levelIndex = 1; levelIndex < ZOOM_LEVELS.length; levelIndex++)
                            if(ZOOM_LEVELS[levelIndex] - factor > 0.03f)   // Add error-margin
                                break;
                    }
                    if(levelIndex >= ZOOM_LEVELS.length)
                        levelIndex = ZOOM_LEVELS.length - 2;
                }
                targetFactor = ZOOM_LEVELS[levelIndex];
            }

            // A null layout still reaches here with target 1. beginScale and applyScale then only
            // log.
            _reqDblClickScale(e.getX(), e.getY(), targetFactor);

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if(_curLayout == null) {
                Log.e("Dev-E", "onFling(): mCurLayout == null");
                return true;
            }

            // Zoomed pages are panned by onScroll instead, so flings are not treated as page
            // turns.
            if(Layout.isZoomed(_curLayout))
                return false;

            // Code 0 calls onApproachRight and code 1 calls onApproachLeft. Any other result is
            // handed on unhandled.
            int dir = swipeDirection(e1, e2, velocityX, velocityY);
            switch (dir) {
                case 0:
                    if (_epubBook != null) {
                        _epubBook.act.onApproachRight(/*swipe =*/ true);
                    }
                    break;
                case 1:
                    if (_epubBook != null) {
                        _epubBook.act.onApproachLeft(/*swipe =*/ true);
                    }
                    break;
                default:
                    // Pass through. Default state.
                    return false;
            }

            return true;
        }
    }

    @Override
    public boolean shouldToggleToolBar() {
        // True only when a layout exists and is zoomed past 1.
        return _curLayout != null && Layout.isZoomed(_curLayout);
    }

    public boolean checkLoaded() {
        // webView1 must have a chapter and be loaded. webView2 only counts when it has a chapter,
        // so a single-view page can pass.
        if(webView1.getChapter() == null) {
            Log.w("Dev-W", "FlUdnWebViewContainer.checkLoaded(): mWebView1.getChapter() == null");
            return false;
        }

        if(!webView1.checkLoading2())
            return false;

        if(webView2.getChapter() != null && !webView2.checkLoading2())
            return false;

        return true;
    }

    public boolean isShowingChapter(int chapter) {
        // The int argument is boxed for equals. Views without a chapter are skipped.
        if(webView1.getChapter() != null && webView1.getChapter().equals(chapter))
            return true;
        else if(webView2.getChapter() != null && webView2.getChapter().equals(chapter))
            return true;
        else
            return false;
    }

    public boolean isIdle() {
        // Idle means neither view has a load observer attached.
        return this.webView1.loadObserver == null && this.webView2.loadObserver == null;
    }

    /**
     * True when the container was cleared because there is no chapter for it: it holds no chapter
     * and loads none.
     */
    public boolean isAtEnd() {
        return getStartChapter() == null && isIdle();
    }

    /**
     * Hands the book to this container and its two web views' script bridges.
     */
    public void setBook(@NonNull EpubBook book) {
        _epubBook = book;
        initJsInterfaces(book);
    }

    public boolean isFixedLayout() {
        // Only webView1 is asked. The answer also decides whether onInterceptTouchEvent takes
        // touches away from the children.
        return webView1.isFix();
    }

    public void reset() {
        // With both layouts null, zoom, pan and tap paths log and return. onInitFixedTextLayouts
        // also returns early until _initLayout is assigned again.
        _initLayout = _curLayout = null;
        this.webView1.clearPage();
        this.webView2.clearPage();
    }

    public float getCurFactor() {
        // Reports 1 when there is no layout.
        return _curLayout != null ? _curLayout.factor : 1f;
    }

    /**
     * Chapter of the second web view when it has one, else of the first.
     */
    public @Nullable Integer getEndChapter() {
        UdnWebView webView = webView2.getChapter() != null ? webView2 : webView1;
        return webView.getChapter();
    }

    public @Nullable Integer getStartChapter() {
        // webView1 always holds the start chapter; getEndChapter prefers webView2.
        return webView1.getChapter();
    }

    public @NonNull UdnWebView getWebView1() {
        return webView1;
    }

    public @NonNull UdnWebView getWebView2() {
        return webView2;
    }

    public void onInitFixedTextLayouts(@NonNull UdnWebView webView, int layoutWidth, int layoutHeight) {
        // Only webView1 reports this. A report from webView2 is logged and ignored.
        if(webView != webView1) {
            Log.e("Dev-E", "onInitFixedTextLayouts(): webView != mWebView1");
            return;
        }

        if(_epubBook == null) {
            Log.e("Dev-E", "onInitFixedTextLayouts(): mEpubCtl == null");
            return;
        }

        if(_initLayout == null) {
            Log.e("Dev-E", "onInitFixedTextLayouts(): mInitLayout == null");
            return;
        }

        FloatRect rect = _screenRect;   // Global
        // The page is stretched to at least the screen size in each direction. With content
        // 800x1200 on a 1080x1920 screen, it becomes 1080x1920.
        layoutWidth = Math.max(layoutWidth, rect.getRightInt());       // Horizantal stretch
        layoutHeight = Math.max(layoutHeight, rect.getBottomInt());   // Vertical stretch
        layoutWebViews(_epubBook, _initLayout, layoutWidth, layoutHeight);

        // A fresh copy, so zooming and panning change _curLayout but never _initLayout.
        _curLayout = new Layout();
        Layout.copyLayout(_curLayout, _initLayout);
    }

    public void initJsInterfaces(@NonNull EpubBook ctrl) {
        // Both bridges are created with the fixed-layout flag set, whatever kind of chapter is
        // loaded later.
        webView1.setJsInterface(new JsInterface(ctrl, webView1, /*isFixLayout=*/ true));
        webView2.setJsInterface(new JsInterface(ctrl, webView2, /*isFixLayout=*/ true));
    }

    // Vertical position that centers a web view of the given height.
    public final float calcInitY(int layoutHeight) {
        // Half the spare height. With container 1920 and layout 1600 it gives 160. When the layout
        // is taller than the container, it logs and pins to 0.
        float y = getHeight() - layoutHeight;
        if(y < 0f) {
            Log.e("Dev-E", "prvCalInitWebViewY(): y < 0");
            Log.e("Dev-E", "prvCalInitWebViewY(): y = " + y);
            y = 0f;
        } else
            y = y / 2;

        return y;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView(@NonNull UdnWebView webView)
    {
        // JavaScript is enabled and built-in zoom is on with its on-screen buttons hidden. Caching
        // is off and file access is allowed.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);   // Hide zoom +/- controls.
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);

        webView.setOverScrollMode(OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setLongClickable(false);   // to disable long click

        webView.setFocusableInTouchMode(true);

        webView.setWebChromeClient(new ConsoleLogChromeClient());

        // The view is added at full size here; the layout code later resizes and places it.
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @NonNull
    public final FloatRect placeLeftWebView(@NonNull UdnWebView webView, int layoutWidth, int layoutHeight) {
        webView.setVisibility(View.VISIBLE);
        ViewAnimator.setLayoutSize(webView, layoutWidth, layoutHeight);

        // The view's right edge sits on the container's centre line: with width 1080 and layout
        // 500, x is 40. The returned rect is in container coordinates.
        float x = (float) getWidth() / 2 - layoutWidth;
        float y = calcInitY(layoutHeight);

        webView.setX(x);
        webView.setY(y);

        FloatRect wvRect = new FloatRect(x, y, layoutWidth, layoutHeight);
        return wvRect;
    }

    @NonNull
    public final FloatRect placeRightWebView(@NonNull UdnWebView webView, int layoutWidth, int layoutHeight) {
        webView.setVisibility(View.VISIBLE);
        ViewAnimator.setLayoutSize(webView, layoutWidth, layoutHeight);

        // The view's left edge sits on the container's centre line, mirroring placeLeftWebView.
        float x = (float) getWidth() / 2;
        float y = calcInitY(layoutHeight);

        webView.setX(x);
        webView.setY(y);

        FloatRect wvRect = new FloatRect(x, y, layoutWidth, layoutHeight);
        return wvRect;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void loadPage(@NonNull EpubBook ctrl, @NonNull UdnWebView webView, @NonNull PageLoadParams.LoadTarget loadTarget, @NonNull String data) {
        // Chapters that are not fixed-layout get a hardware layer and the web view's own touch
        // handler. Fixed-layout chapters get no layer and keep whatever listener they had.
        if(!ctrl.navigation.isFixedChapter(loadTarget.chapter)) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);   // null paint
            webView.setOnTouchListener(webView.new TouchHandler(ctrl.act));
        } else {
            webView.setLayerType(LAYER_TYPE_NONE, null);
        }

        String base = ctrl.composeBaseUrl2(loadTarget.chapter);

        // The base URL is built for the target chapter, and the observer carries the chapter and
        // anchor for this load.
        webView.loadDataWithBaseUrlEx2(new EpubLoadObserver(ctrl, webView, loadTarget.chapter, loadTarget.anchor), base, data);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // For fixed-layout books every touch is taken from the web views and handled by this
        // container.
        return isFixedLayout();
    }

    public final void beginScale(float defX, float defY) {
        if(_curLayout == null)
            Log.e("Dev-E", "prvOnScaleBegin(): mCurLayout == null");
        else {
            // The focus is measured from the layout origin and divided by the layout size. With
            // the layout at (-100, 0), size 2000x3000 and focus (400, 600), the pivot is (0.25,
            // 0.2).
            float dx = defX - _curLayout.getLeft();
            float dy = defY - _curLayout.getTop();

            // Pivot as a fraction of the layout size.
            float fracX = dx / _curLayout.getRight();
            float fracY = dy / _curLayout.getBottom();
            _scalePivot = new ScalePivot(fracX, fracY);
        }
    }

    private void _reqDblClickScale(float focusX, float focusY, float targetFactor) {
        // Returns without scaling when called off the main thread.
        if(!UtilityKt.isMainThread("prvReqDblClickScale()"))
            return;

        beginScale(focusX, focusY);
        applyScale(targetFactor);

        // The pivot is cleared right away so a double tap does not leave panning blocked.
        _scalePivot = null;
    }

    public final void applyScale(float newFactor) {
        if(_scalePivot == null)
            Log.e("Dev-E", "prvOnScale(): mScalePivot == null");
        else if(_curLayout == null)
            Log.e("Dev-E", "prvOnScale(): mCurLayout == null");
        else if(_curLayout.factor == newFactor) {
            Log.e("Dev-E", "prvOnScale(): mCurLayout.getFactor() == newFactor");
            Log.e("Dev-E", "prvOnScale(): newFactor = " + newFactor);
        }
        else {
            // The direction is recorded before clamping, so even a request past a limit flips it.
            _zoomingIn = newFactor > _curLayout.factor;

            newFactor = Math.max(1f, Math.min(newFactor, MAX_ZOOM_FACTOR));
            // Nothing happens when clamping leaves the factor unchanged, for example pinching out
            // at 3.
            if(newFactor == _curLayout.factor)
                return;

            // Ratio of the clamped factor to the current factor, applied to every size below.
            float ratio = newFactor / _curLayout.factor;   // Only delta.

            // 焦點偏移的算法
            float x0 = _curLayout.getRight() * _scalePivot.fracX;
            float y0 = _curLayout.getBottom() * _scalePivot.fracY;
            float xn, yn;
            try {
                xn = x0 * ratio;
                yn = y0 * ratio;
            } catch (Exception e) {
                ErrorLogger.logWithException("XYF.multiply(): e = ", e, "Dev-E");
                xn = x0;
                yn = y0;
            }

            float dx = xn - x0;
            float dy = yn - y0;
            FloatRect wvRect1 = null;
            FloatRect wvRect2 = null;

            // Changes are made on a copy and then copied back. The layout's size is scaled, and
            // both the origin and the size of the inner rects are scaled because they are measured
            // from the layout origin. The layout origin itself only moves.
            Layout newLayout = new Layout();
            Layout.copyLayout(newLayout, _curLayout);
            newLayout.factor *= ratio;
            newLayout.bottomRight.scaleWidthHeight(ratio);
            newLayout.contentRect.topLeft.scaleXY(ratio);
            newLayout.contentRect.bottomRight.scaleWidthHeight(ratio);

            if (newLayout.leftRect != null) {
                newLayout.leftRect.topLeft.scaleXY(ratio);
                newLayout.leftRect.bottomRight.scaleWidthHeight(ratio);
            }

            if (newLayout.rightRect != null) {
                newLayout.rightRect.topLeft.scaleXY(ratio);
                newLayout.rightRect.bottomRight.scaleWidthHeight(ratio);
            }

            newLayout.offset(-dx, -dy);
            Layout.clampPosition(newLayout);
            Layout.copyLayout(_curLayout, newLayout);

            // Container-space rects for the views, captured as finals for the runnable. Animation
            // true means doScaleAndScroll resizes the views as well as moving them.
            if(_curLayout.leftRect != null)
                wvRect1 = _curLayout.offsetRect(_curLayout.leftRect);
            if(_curLayout.rightRect != null)
                wvRect2 = _curLayout.offsetRect(_curLayout.rightRect);

            FloatRect leftFinal = wvRect1;
            FloatRect rightFinal = wvRect2;
            postOnAnimation(new Runnable() {
                @Override
                public void run()
                {
                    doScaleAndScroll(FlUdnWebViewContainer.this, leftFinal, rightFinal, /*animation=*/ true);
                }
            });
        }
    }

    public final void layoutWebViews(@NonNull EpubBook book, @NonNull Layout layout, int layoutWidth, int layoutHeight) {
        //按給定的寬高排列WebView內容
        ViewAnimator.setLayoutSize(webView1, layoutWidth, layoutHeight);
        // Only webView1 is sized, and it is centred in the container. When the layout is larger
        // than the container in a direction, that offset stays 0.
        float xOffset = (float) (getWidth() - layoutWidth);
        float yOffset = (float) (getHeight() - layoutHeight);
        float x = 0f;
        float y = 0f;
        if (xOffset > 0f) {
            x = xOffset / 2;
        }
        if (yOffset > 0f) {
            y = yOffset / 2;
        }
        webView1.setX(x);
        webView1.setY(y);
        FloatRect wvrect = new FloatRect(x, y, layoutWidth, layoutHeight);

        // 如果遇到阿拉伯文等R2L的語文，調換left & right的位置。
        boolean r2lFlag = book.navigation.isRtl();

        // The single view fills the content rect. In right-to-left books it is stored as the right
        // rect, which doScaleAndScroll and tap mapping both resolve back to webView1.
        layout.contentRect.copyFrom(wvrect);
        if (r2lFlag) {
            layout.leftRect = null;
            layout.rightRect = new FloatRect(wvrect);
        } else {
            layout.leftRect = new FloatRect(wvrect);
            layout.rightRect = null;
        }
    }

    public static void doScaleAndScroll(@NonNull FlUdnWebViewContainer container, @Nullable FloatRect leftRect, @Nullable FloatRect rightRect, boolean doAnimation) {
        // Static, so it acts only through the given container. It returns without moving anything
        // while that container has no book.
        if(container._epubBook == null)
            Log.e("Dev-E", "prvDoScaleAndScroll(): mEpubCtl == null");
        else {
            WebView aWebView;
            WebView bWebView;
            // The same right-to-left swap as in tap handling: aWebView takes leftRect and bWebView
            // takes rightRect.
            if (container._epubBook.navigation.isRtl())
            {
              aWebView = container.webView2;
              bWebView = container.webView1;
            }
            else
            {
              aWebView = container.webView1;
              bWebView = container.webView2;
            }

            if(leftRect != null) {
                aWebView.setX(leftRect.getLeft());
                aWebView.setY(leftRect.getTop());

                // Sizes are set only when animating. Pan steps pass false and change positions
                // alone.
                if(doAnimation)
                    ViewAnimator.setLayoutSize(aWebView, leftRect.getRightInt(), leftRect.getBottomInt());
            }

            if(rightRect != null) {
                bWebView.setX(rightRect.getLeft());
                bWebView.setY(rightRect.getTop());

                if(doAnimation)
                    ViewAnimator.setLayoutSize(bWebView, rightRect.getRightInt(), rightRect.getBottomInt());
            }
        }
    }

    /**
     * Declares no members of its own; the shared instance above uses it.
     */
    public static class ScreenRect extends FloatRect {
    }
}
