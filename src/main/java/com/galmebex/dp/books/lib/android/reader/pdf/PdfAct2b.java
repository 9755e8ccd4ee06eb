/*
 * Configures the PDF reader activity with fixed flags: no book download is needed, reading is
 * tracked and sharing is disabled.
 */
package com.galmebex.dp.books.lib.android.reader.pdf;

import app.media.view.AbsPdfActivity;

public class PdfAct2b extends AbsPdfActivity {

    @Override
    public boolean needsEpBookDownload() {
        return false;
    }

    @Override
    public boolean shouldTrackReading() {
        return true;
    }

    @Override
    public boolean canShare() {
        return false;
    }
}
