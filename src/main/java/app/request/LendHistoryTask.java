/*
 * Pages through lending history. fetchLendHistory validates the IntApiPara, builds a GET URL with
 * a fixed page size of 240 and runs the task on the thread pool. prepareConnection sends one
 * cookie pair per library uid. onPostExecute parses a LibraryBookList, adds its size to
 * loadedCount and increments query.version when another page is expected, so the same query object
 * can be passed to the next fetch.
 */
package app.request;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.HttpURLConnection;

import app.api2.IntApiPara;
import base.BaseActivity;
import app.http.SimpleTask;
import app.http.TaskResult;
import app.library2.LibraryBookList;
import network.HttpGetTask;

public class LendHistoryTask extends HttpGetTask<BaseActivity<?>> {

    @NonNull public final IntApiPara query;
    public int loadedCount;
    @Nullable public final LendHistoryListener listener;

    public LendHistoryTask(@Nullable BaseActivity<?> activity, @NonNull IntApiPara query, int loadedCount, @Nullable LendHistoryListener listener) {
        super(activity);
        this.query = query;
        this.loadedCount = loadedCount;
        this.listener = listener;
    }

    public static void fetchLendHistory(@Nullable BaseActivity<?> activity, @NonNull IntApiPara query, int loadedCount, @Nullable LendHistoryListener listener) {
        try {
            // A query that fails check() is logged and no request is sent, so the listener hears
            // nothing.
            query.check();
        } catch (IllegalArgumentException e) {
            Log.e("Dana-E", "AsyncHttpGetLendHis.start(): e = " + e);
            return;
        }
        String urlStr = "https://books.example/libService/M/getLendHistory?amount=[amount]&page=[page]&period=[period]";
        urlStr = urlStr.replace("[amount]", String.valueOf(240));
        urlStr = urlStr.replace("[page]", String.valueOf(query.version));
        urlStr = urlStr.replace("[period]", String.valueOf(query.id));
        LendHistoryTask task = new LendHistoryTask(activity, query, loadedCount, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SimpleTask.UrlOnlyRequest(urlStr));
    }

    public interface LendHistoryListener {
        void onPageLoaded(@NonNull LibraryBookList bookList, boolean hasNext, int loadedCount, @NonNull IntApiPara query);
        void onError(int code, @NonNull String message);
    }

    @Override
    public void prepareConnection(@NonNull HttpURLConnection conn) {
        String cookie = "";
        // libUidList and m2bUm2List are read by the same index, so m2bUm2List needs at least as
        // many entries; an empty libUidList sends an empty Cookie header.
        for (int i1 = 0; i1 < query.libUidList.size(); ++i1) {
            String cook1 = "2Bum2Tk_";
            cook1 += query.libUidList.get(i1);
            cook1 += "=";
            cook1 += query.m2bUm2List.get(i1);
            if (!cook1.isEmpty()) {
                if (cookie.isEmpty()) {
                    cookie = cook1;
                } else {
                    cookie += ",";
                    cookie += cook1;
                }
            }
        }
        conn.setRequestProperty("Cookie", cookie);
    }

    @Override
    public void onPostExecute(TaskResult result) {
        if (progressDialog != null) progressDialog.dismiss();
        if (result.code != 0) {
            if (listener != null) listener.onError(-1, result.getMessage());
            return;
        }
        BaseActivity<?> activity = contextRef.get();
        if (activity == null) return;
        LibraryBookList data = new LibraryBookList();
        if (!data.fromJsonCont2(result.body)) {
            if (listener != null) listener.onError(data.status, data.message);
            return;
        }
        loadedCount += data.books.size();
        // Example: a loadedCount of 240, 240 books returned and data.count 500 give a loadedCount
        // of 480, which is below 500 and a full page, so hasNext is true and version moves to the
        // next page.
        boolean hasNext = loadedCount < data.count;
        // A short page ends paging even if count says more remain.
        hasNext = hasNext && (data.books.size() >= 240);
        if (hasNext) query.version++;
        if (listener != null) listener.onPageLoaded(data, hasNext, loadedCount, query);
    }
}
