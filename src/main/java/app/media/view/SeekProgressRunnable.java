/*
 * Runnable that moves the reader to the page stored in its sync controller's progress. It does
 * nothing when there is no controller or when that page is negative.
 */
package app.media.view;

import progress.PageProgress;
import sync.SyncController;

public class SeekProgressRunnable implements Runnable {
    public final AbsPdfActivity reader;

    public SeekProgressRunnable(AbsPdfActivity pdfReader) {
        this.reader = pdfReader;
    }

    @Override
    public void run() {
        AbsPdfActivity pdfReader = this.reader;
        SyncController sync = pdfReader.syncCtl;
        if (sync != null) {
            int page = ((PageProgress) sync.progress).page;
            if (page >= 0) {
                pdfReader.goToPage(page);
            }
        }
    }
}
