/*
 * Updates a shelf item's view to match its book. bindMedia shows or hides the extra-media icon.
 * bindDownload first asks DownloadManager for a running download of the book. If there is one, it
 * shows the progress circle and attaches the UI listener at most once per item view. Otherwise it
 * checks findFile to choose between hiding the download row and showing the download button.
 */
package shelf.view;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ErrorLogger;
import app.library2.LibraryData;
import app.model.account.AccountInfo;
import app.model3.Book;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.v3.model.shelf.AbsShelfBook;
import com.galmebex.readlib.v3.view.ProgressCircle;
import download.AsyncDownloadBook;
import download.DownloadUiListener;

public class ShelfItemBinder {
    public static void bindMedia(@NonNull View paItemView, @NonNull AbsShelfBook<?> paBook) {
        View mrIvMedia = paItemView.findViewById(R.id.ivMedia);
        if (mrIvMedia != null) {
            // The result of getAvailableFile is cast to LibraryData.LendFormat. Any other type
            // throws ClassCastException, and this method does not catch it.
            if (((LibraryData.LendFormat) paBook.getAvailableFile()).hasExtraMedia()) {
                mrIvMedia.setVisibility(View.VISIBLE);
            } else {
                mrIvMedia.setVisibility(View.GONE);
            }
        }
        else {
            Log.e("Mika-E", "onBindViewHolderIvMedia(): ivMedia == null");
        }
    }

    public static void bindDownload(int paAppType, @NonNull View paItemView, @NonNull AccountInfo paAccount,
                                    @NonNull AbsShelfBook<?> paBook, @Nullable AsyncDownloadBook.DownloadCallback paDownloadUiListener) {
        // Any failure here, such as a missing view or a listener of the wrong type, is logged and
        // not propagated, so the row can be left partly updated.
        try {
            View mrRlDownload = paItemView.findViewById(R.id.rlDownload);
            final AsyncDownloadBook mrDownloadTask = DownloadManager.findDownload(paBook);
            if (mrDownloadTask != null) {
                mrRlDownload.setVisibility(View.VISIBLE);
                paItemView.findViewById(R.id.ivDownload).setVisibility(View.INVISIBLE);
                paItemView.findViewById(R.id.vBookCoverMask).setVisibility(View.VISIBLE);
                ProgressCircle progressCircle = paItemView.findViewById(R.id.pcDownloadProgress);
                progressCircle.setVisibility(View.VISIBLE);
                // The circle's maximum is the task's totalSize and its progress is the downloaded
                // count, so it shows downloaded out of totalSize.
                progressCircle.setMax(mrDownloadTask.totalSize);
                progressCircle.setProg(mrDownloadTask.downloaded);
                // Matching is by itemView identity, so binding the same recycled view again never
                // adds a second listener, while a different view gets its own.
                DownloadUiListener mrUiListener = (DownloadUiListener) paDownloadUiListener;
                // skip registering when a listener for the same item view is already attached
                for (AsyncDownloadBook.DownloadCallback item : mrDownloadTask.listeners) {
                    if ((item instanceof DownloadUiListener) &&
                            (mrUiListener.itemView == ((DownloadUiListener) item).itemView)) {
                        return;
                    }
                }
                mrDownloadTask.listeners.add(paDownloadUiListener);
            }
            else {
                // A non-null file hides the download row and the cover mask. A null one shows the
                // download icon, with the progress circle invisible and the mask hidden.
                Book mrBookFile = paBook.findFile(paAppType, paAccount);
                if (mrBookFile != null) {
                    // Only a VISIBLE row is set to GONE; an INVISIBLE row keeps that state.
                    if (mrRlDownload.getVisibility() == View.VISIBLE) {
                        mrRlDownload.setVisibility(View.GONE);
                    }
                    paItemView.findViewById(R.id.vBookCoverMask).setVisibility(View.GONE);
                } else {
                    mrRlDownload.setVisibility(View.VISIBLE);
                    paItemView.findViewById(R.id.vBookCoverMask).setVisibility(View.GONE);
                    mrRlDownload.findViewById(R.id.ivDownload).setVisibility(View.VISIBLE);
                    // INVISIBLE, unlike GONE, keeps the circle's space in the layout.
                    mrRlDownload.findViewById(R.id.pcDownloadProgress).setVisibility(View.INVISIBLE);
                }
            }
        }
        catch (Exception e2) {
            ErrorLogger.logWithException("onBindViewHolderRlDownload(): e = ", e2, "Mika-E");
        }
    }
}
