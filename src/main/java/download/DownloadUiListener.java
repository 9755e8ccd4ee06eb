/*
 * Connects one download task's callbacks to a shelf item view. It sizes and advances the item's
 * ProgressCircle as bytes arrive. On finish it removes the task from DownloadManager.downloads,
 * hides the cover mask, updates the download controls and shows a toast. The activity is held
 * weakly, so once it is gone every callback skips its view work, but onFinished still removes the
 * list entry.
 */
package download;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ContextUtils;
import app.library2.LibraryData;
import app.model3.Book;
import app.util3.AppContext;
import base.BaseActivity;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.v3.view.ProgressCircle;

import shelf.view.DownloadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** 非同步下載圖書的事件聆聽者。 */
public class DownloadUiListener<A extends BaseActivity<?>> implements AsyncDownloadBook.DownloadCallback {
    /** 所屬 Activity。 */
    @NonNull public final WeakReference<A> activityRef;

    /** 圖書項目檢視區。 */
    @NonNull public final View itemView;

    /** 建構函數。 */
    public DownloadUiListener(@NonNull A activity, @NonNull View v) {
        // The weak reference lets a running download outlive its activity without keeping that
        // activity in memory.
        activityRef = new WeakReference<>(activity);
        itemView = v;
    }

    /**
     * Gives the activity's app context, or null after the activity has been collected.
     */
    @Override public @Nullable AppContext getLogger() {
        BaseActivity<?> a = activityRef.get();
        return a != null ? a.app : null;
    }

    @Override
    public void onTotalSize(@NonNull final BookSession para, long total) {
        BaseActivity<?> a = activityRef.get();
        // The activity is only checked for being alive; total reaches the circle unchanged,
        // including a -1 or 0 that the task may report.
        if (a == null) return;

        ProgressCircle pc = itemView.findViewById(R.id.pcDownloadProgress);
        pc.setMax(total);
    }

    @Override
    public void onProgress(@NonNull final BookSession para, long cur) {
        A a = activityRef.get();
        if (a == null) return;

        ProgressCircle pc = itemView.findViewById(R.id.pcDownloadProgress);
        pc.setProg(cur);
    }

    @Override
    public void onFinished(@NonNull final BookSession para, AsyncDownloadBook.DownloadResult result) {
        //在下載列表中尋找第一個檔案路徑相同者移除。
        ArrayList<AsyncDownloadBook> list = DownloadManager.downloads;
        // Removal runs under the list's own lock and stops at the first entry whose primary path
        // matches this session's; an exception while comparing ends the search with nothing
        // removed.
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    if (list.get(i).para.getPrimaryPath().equals(para.getPrimaryPath())) {
                        list.remove(i);
                        break;
                    }
                } catch (Exception e) {
                    String cont = "PrvAsyncDownloadBookInfoList.removeEx(): e = " + e;
                    Log.e("Dev-E", cont);
                    break;
                }
            }
        }

        //畫面要更新。
        A a = activityRef.get();
        if (a == null) return;

        View v = itemView;
        final Book book = para.book;

        View vBcm = v.findViewById(R.id.vBookCoverMask);
        vBcm.setVisibility(View.GONE);

        String msg;
        // Only result 1 counts as success; on any other value the circle is made INVISIBLE,
        // keeping its layout space, and the download icon is shown again.
        if (result.result == 1) {
            // 隱藏讀取條。
            v.findViewById(R.id.rlDownload).setVisibility(View.GONE);
            // The toast text is the book title, a blank line, then the formatted finished or
            // failure string.
            msg = ((LibraryData.LendFormat) book).lendBook.title + "\n\n" + a.getStringFormatted(R.string.download_finished);
        } else {
            // 隱藏進度條、顯示下載按鈕。
            v.findViewById(R.id.ivDownload).setVisibility(View.VISIBLE);
            v.findViewById(R.id.pcDownloadProgress).setVisibility(View.INVISIBLE);
            msg = ((LibraryData.LendFormat) book).lendBook.title + "\n\n" + a.getStringFormatted(R.string.download_failure);
        }

        ContextUtils.showToast(a, msg);
    }
}
