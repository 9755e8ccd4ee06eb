package app.reader;

import app.common.ErrorLogger;

/**
 * Scrolls the owner's web view to x 0 and a vertical pixel offset. Any exception is logged and
 * dropped, so a failed scroll does not escape the posted runnable.
 */
public class PageScrollTask implements Runnable {
    //---------------------------------------------------------------------------------------------
    // Owner:
    public final ScrollCoordinateCallback owner;

    // page:
    public final int page;


    //---------------------------------------------------------------------------------------------
    public PageScrollTask(ScrollCoordinateCallback aScrollCoordinateCallback, int aPage) {
        this.owner = aScrollCoordinateCallback;
        this.page = aPage;
    }


    @Override
    public void run() {
        try {
            // page is a y offset in pixels, not a page number.
            this.owner.webView.scrollToEx(0, this.page);
        }
        catch (Exception e) {
            ErrorLogger.logWithException("prvOnClickElemHrefInFileVert.onReceiveValue().run(): e = ", e, "Kai-E");
        }
    }
}
