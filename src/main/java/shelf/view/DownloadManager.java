/*
 * Process-wide registry of book downloads, kept in a static list, plus a one-thread executor.
 * Lookups lock the list object itself, so code that adds or removes entries has to synchronize on
 * that same object to keep scans consistent. containsBook matches books by primary path, and
 * findDownload matches by either format file.
 */
package shelf.view;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.v3.model.shelf.AbsShelfBook;
import download.AsyncDownloadBook;
import download.BookSession;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    /**
     * With a single thread, submitted tasks run one after another, never at the same time.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(1);
    @NonNull public final static DownloadList downloads = new DownloadList();
    public static class DownloadList extends ArrayList<AsyncDownloadBook> {
        /**
         * Holds the list's lock for the whole scan; two sessions with equal primary paths count as
         * the same download.
         */
        public final boolean containsBook(@NonNull BookSession paPara) {
            synchronized (this) {
                return get(paPara) != null;
            }
        }

        /**
         * Callers must hold the list's lock. An exception during the scan is logged, and the
         * method returns null unless a match was already found.
         */
        private AsyncDownloadBook get(@NonNull BookSession paPara) {
            AsyncDownloadBook mrResultTmp = null;
            try {
                for (AsyncDownloadBook item : this) {
                    if (item.para.getPrimaryPath().equals(paPara.getPrimaryPath())) {
                        mrResultTmp = item;
                        break;
                    }
                }
            }
            catch (Exception e) {
                Log.e("Mika-E", "PrvAsyncDownloadBookList.getEx(): e = " + e);
            }
            return mrResultTmp;
        }
    }

    /**
     * Returns the first download whose book matches the book's epubFile or, failing that, its
     * udfFile. Returns null when nothing matches or when the scan throws.
     */
    @Nullable public static AsyncDownloadBook findDownload(@NonNull AbsShelfBook<?> paBook) {
        AsyncDownloadBook mrBookTmp = null;
        synchronized (downloads) {
            try {
                for (AsyncDownloadBook item : downloads) {
                    if (!item.isSameBook(paBook.epubFile)) {
                        if (!item.isSameBook(paBook.udfFile)) {
                            continue;
                        }
                    }
                    mrBookTmp = item;
                    break;
                }
            }
            catch (Exception e) {
                Log.e("Mika-E", "PrvAsyncDownloadBookList.getEx(): e = " + e);
            }
        }
        return mrBookTmp;
    }
}
