/*
 * Download-format panel tied to one shelf book. The first and second format click listeners read
 * book and pass the chosen format file to onDownload.
 */
package shelf.view;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model3.Book;
import base.BaseActivity;
import com.galmebex.readlib.v3.model.shelf.AbsShelfBook;

public abstract class ShelfDownloadFormat extends DownloadFormatView {
    /**
     * While this is null, both format listeners ignore clicks.
     */
    @Nullable public AbsShelfBook<?> book;
    public ShelfDownloadFormat(@NonNull BaseActivity<?> paadapter, @NonNull RelativeLayout parootView) {
        super(paadapter, parootView);
    }

    public abstract void onDownload(@NonNull Book epubFile);
}
