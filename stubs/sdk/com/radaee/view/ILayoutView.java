/*
 * Stand-in for the Radaee PDF SDK's ILayoutView (com.radaee.view), which no registry serves: the
 * listener a PDF view reports taps, zoom and page changes to, and the page type it names.
 */
package com.radaee.view;

import android.graphics.Canvas;

import com.radaee.pdf.Page;

public interface ILayoutView {
    /** A page as laid out on the view. */
    interface IVPage {
        int GetPageNo();
    }

    interface PDFLayoutListener {
        void OnPDFBlankTapped(float x, float y);
        boolean OnPDFDoubleTapped(float x, float y);
        void OnPDFZoomStart();
        void OnPDFZoomEnd();
        void OnPDFPageChanged(int pageno);
        void OnPDFOpenURI(String uri);
        void OnPDFPageModified(int pageno);
        void OnPDFPageRendered(IVPage vpage);
        void OnPDFPageDisplayed(Canvas canvas, IVPage vpage);
        void OnPDFOpenJS(String js);
        void OnPDFOpenSound(int[] paras, String path);
        void OnPDFOpenMovie(String path);
        void OnPDFOpenAttachment(String path);
        void OnPDFOpen3D(String path);
        void OnPDFLongPressed(float x, float y);
        void OnPDFAnnotTapped(int pageno, Page.Annotation annot);
        void OnPDFSelectEnd(String text);
        void OnPDFSearchFinished(boolean found);
    }
}
