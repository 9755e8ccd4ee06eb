/*
 * On click, starts a download of the book's udfFile. The holder must be a ShelfDownloadFormat or
 * the cast throws. A click with no book, or with no udfFile, does nothing.
 */
package shelf.view;

import android.view.View;

import com.galmebex.readlib.v3.model.shelf.AbsShelfBook;

public class SecondFormatClickListener implements View.OnClickListener {
    public final DownloadFormatView holder;
    public SecondFormatClickListener(DownloadFormatView paholder) {
        this.holder = paholder;
    }

    @Override public void onClick(View view) {
        ShelfDownloadFormat mrFormatHolder = (ShelfDownloadFormat) holder;
        AbsShelfBook<?> mrbook = mrFormatHolder.book;
        if (mrbook != null && mrbook.udfFile != null) {
            mrFormatHolder.onDownload(mrbook.udfFile);
        }
    }
}
