/*
 * Stand-in for the Radaee PDF SDK's PDFLayoutView (com.radaee.reader), which no registry serves.
 * The SDK is a renderer, so this view draws plain pages: each page a blank sheet with its number,
 * in the page's proportions (from Document, which hands them on to PDFBox), one page at a time.
 * It reports taps, double taps, long presses and page flips (a fling) to the listeners the app
 * hands it, and keeps the zoom the app sets.
 */
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.view.ILayoutView;
import com.radaee.view.PDFLayoutDual;

public class PDFLayoutView extends View {
    /** Told before the page changes and after each draw of a page. */
    public interface PDFLayoutViewListenerEx {
        void beforeChangePage();
        void onDraw(int pageNo);
    }

    /** A point on a page. */
    public static class PDFPos {
        public int pageno;
        public float x, y;
    }

    Document doc;
    ILayoutView.PDFLayoutListener listener;
    PDFLayoutViewListenerEx exListener;
    final PDFLayoutDual layout = new PDFLayoutDual();
    final GestureDetector gestures;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int pageno;
    float zoom = 1;
    float fitScale = 1;
    boolean readOnly;

    public PDFLayoutView(Context context) {
        this(context, null);
    }

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) listener.OnPDFBlankTapped(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener != null && listener.OnPDFDoubleTapped(e.getX(), e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) listener.OnPDFLongPressed(e.getX(), e.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) <= Math.abs(vy)) return false;
                int step = vx < 0 ? 1 : -1;
                PDFGotoPage(pageno + (Global.rtol ? -step : step));
                return true;
            }
        });
    }

    public void exPrepare(PDFLayoutViewListenerEx listener) {
        exListener = listener;
    }

    public Object exGetPdfLayout() {
        return layout;
    }

    public void PDFOpen(Document doc, ILayoutView.PDFLayoutListener listener) {
        this.doc = doc;
        this.listener = listener;
        pageno = 0;
        zoom = 1;
        invalidate();
    }

    public void PDFClose() {
        doc = null;
        listener = null;
        invalidate();
    }

    public Document PDFGetDoc() {
        return doc;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void PDFGotoPage(int page) {
        if (doc == null) return;
        page = Math.max(0, Math.min(page, doc.GetPageCount() - 1));
        if (page == pageno) return;
        if (exListener != null) exListener.beforeChangePage();
        pageno = page;
        if (listener != null) listener.OnPDFPageChanged(page);
        invalidate();
    }

    public float PDFGetZoom() {
        return zoom;
    }

    public float PDFGetScale() {
        return fitScale * zoom;
    }

    public float PDFGetMinScale() {
        return fitScale;
    }

    public PDFPos PDFGetPos(int x, int y) {
        PDFPos pos = new PDFPos();
        pos.pageno = pageno;
        pos.x = x;
        pos.y = y;
        return pos;
    }

    /** Zooms to the given factor (1 = page fits the view). */
    public void PDFSetZoom(int x, int y, PDFPos pos, float zoom) {
        if (listener != null) listener.OnPDFZoomStart();
        this.zoom = Math.max(1, zoom);
        if (listener != null) listener.OnPDFZoomEnd();
        invalidate();
    }

    public void BundleSavePos(Bundle bundle) {
        bundle.putInt("pdf_view_page", pageno);
    }

    public void BundleRestorePos(Bundle bundle) {
        if (bundle.containsKey("pdf_view_page")) PDFGotoPage(bundle.getInt("pdf_view_page"));
    }

    /** Places the current page: fitted to the view, zoomed about the centre. */
    void layoutPage() {
        float pw = doc.GetPageWidth(pageno);
        float ph = doc.GetPageHeight(pageno);
        fitScale = Math.min(getWidth() / pw, getHeight() / ph);
        int w = (int) (pw * fitScale * zoom);
        int h = (int) (ph * fitScale * zoom);
        layout.layout(pageno, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Global.readerViewBgColor);
        if (doc == null || doc.GetPageCount() == 0 || getWidth() == 0) return;
        layoutPage();
        PDFLayoutDual.VPageEx page = layout.exGetVPageEx(pageno);
        int left = page.getVXEx(layout.vGetX());
        int top = page.getVYEx(layout.vGetY());
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, left + page.getWidth(), top + page.getHeight(), paint);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(page.getHeight() / 20f);
        canvas.drawText(String.valueOf(pageno + 1), left + page.getWidth() / 2f, top + page.getHeight() / 2f, paint);
        if (listener != null) listener.OnPDFPageDisplayed(canvas, page);
        if (exListener != null) exListener.onDraw(pageno);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return true;
    }
}
