package download;

import androidx.annotation.NonNull;

import shelf.view.DownloadManager;

/**
 * Bookkeeping at the end of a book download: the finished session leaves the shelf's list of
 * running downloads.
 */
public class FormatSorter {

    public static void release(@NonNull BookSession para) {
        synchronized (DownloadManager.downloads) {
            DownloadManager.downloads.removeIf(item -> item.para.getPrimaryPath().equals(para.getPrimaryPath()));
        }
    }
}
