/*
 * Stand-in for the PDF view's page layout (com.radaee.view.PDFLayoutDual of the Radaee PDF SDK,
 * which no registry serves): where each shown page lies on the view, so that the app can place
 * its media views over a page. The stand-in view shows one page at a time, centred.
 */
package com.radaee.view;

public class PDFLayoutDual {
    /** The page shown, or -1. */
    int pageno = -1;
    /** Its place in layout coordinates. */
    int left, top, width, height;
    /** The scroll offset of the view into the layout. */
    int vx, vy;

    /** A page's place in the layout. */
    public class VPageEx implements ILayoutView.IVPage {
        final int pageno;

        VPageEx(int pageno) {
            this.pageno = pageno;
        }

        public int GetPageNo() {
            return pageno;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** The page's left edge on the view, for the scroll offset vx. */
        public int getVXEx(int vx) {
            return left - vx;
        }

        /** The page's top edge on the view, for the scroll offset vy. */
        public int getVYEx(int vy) {
            return top - vy;
        }
    }

    /** Sets the page shown and its place. */
    public void layout(int pageno, int left, int top, int width, int height) {
        this.pageno = pageno;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /** The page's place, or null when the page is not shown. */
    public VPageEx exGetVPageEx(int page) {
        return page == pageno ? new VPageEx(page) : null;
    }

    public int vGetX() {
        return vx;
    }

    public int vGetY() {
        return vy;
    }
}
