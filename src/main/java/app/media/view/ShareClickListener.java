/*
 * Share click handler. It throws NullPointerException when the reader's bookItem is null, and
 * otherwise runs selectNoteForPage.
 */
package app.media.view;

import android.view.View;

import java.util.Objects;

public class ShareClickListener implements View.OnClickListener {
    public final AbsPdfActivity reader;

    public ShareClickListener(AbsPdfActivity pdfReader) {
        this.reader = pdfReader;
    }

    @Override
    public void onClick(View v) {
        Objects.requireNonNull(reader.bookItem);
        AbsPdfActivity.selectNoteForPage(reader);
    }
}
