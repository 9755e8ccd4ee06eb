/*
 * Click handler that runs AbsPdfActivity.selectNoteForPage for the reader and then dismisses the
 * reader's overflow menu, in that order.
 */
package app.media.view;

import android.view.View;

public class DismissAfterClickListener implements View.OnClickListener {
    public final AbsPdfActivity reader;

    public DismissAfterClickListener(AbsPdfActivity pdfReader) {
        this.reader = pdfReader;
    }

    @Override
    public void onClick(View v) {
        AbsPdfActivity pdfReader = this.reader;
        AbsPdfActivity.selectNoteForPage(pdfReader);
        pdfReader.moreMenu.dismiss();
    }
}
