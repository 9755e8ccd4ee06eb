/*
 * On click, starts a download of the book's epubFile. The holder must be a ShelfDownloadFormat or
 * the cast throws. A click with no book, or with no epubFile, does nothing.
 */
package shelf.view;

import android.view.View;

import com.galmebex.readlib.v3.model.shelf.AbsShelfBook;

public class FirstFormatClickListener implements View.OnClickListener {
    public final DownloadFormatView holder;
    public FirstFormatClickListener(DownloadFormatView paholder) {
        this.holder = paholder;
    }

    @Override public void onClick(View view) {
        ShelfDownloadFormat mrFormatHolder = (ShelfDownloadFormat) holder;
        AbsShelfBook<?> mrbook = mrFormatHolder.book;
        if (mrbook != null && mrbook.epubFile != null) {
            mrFormatHolder.onDownload(mrbook.epubFile);
        }
    }
}
