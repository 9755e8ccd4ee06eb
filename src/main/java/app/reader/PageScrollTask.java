/*
 * Runnable, posted to the UI thread by ScrollCoordinateCallback, that scrolls that callback's web
 * view to a vertical pixel offset with x fixed at 0.
 */
package app.reader;

import app.common.ErrorLogger;

public class PageScrollTask implements Runnable {
    //---------------------------------------------------------------------------------------------
    // Owner:
    public final ScrollCoordinateCallback owner;

    // scrollY:
    public final int scrollY;


    //---------------------------------------------------------------------------------------------
    public PageScrollTask(ScrollCoordinateCallback aScrollCoordinateCallback, int aScrollY) {
        this.owner = aScrollCoordinateCallback;
        this.scrollY = aScrollY;
    }


    @Override
    public void run() {
        try {
            // scrollY is a y offset in pixels.
            this.owner.webView.scrollToEx(0, this.scrollY);
        }
        catch (Exception e) {
            // Any exception from the scroll is logged and swallowed here instead of propagating to
            // the UI thread.
            ErrorLogger.logWithException("prvOnClickElemHrefInFileVert.onReceiveValue().run(): e = ", e, "Kai-E");
        }
    }
}
