/*
 * Fetches one page of a library's book list. fetchLibBooks fills the URL path and query from a
 * Quota, choosing the category segments by sort, and onPostExecute parses a BookListResult. A page
 * holding at least query.max books is taken to mean more follow, and query.advance() moves the
 * shared Quota on before the listener gets it. A nonzero transport code reaches the listener as
 * onError(-1, message), and a failed parse as onError with the parsed status and message.
 */
package app.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.BaseActivity;
import app.http.SimpleTask;
import app.http.TaskResult;
import app.library2.BookListResult;
import model.Quota;
import network.HttpGetTask;

public class LibBookListTask extends HttpGetTask<BaseActivity<?>> {

    @NonNull public final Quota query;
    @Nullable public final LibBookListListener listener;

    public LibBookListTask(@Nullable BaseActivity<?> activity, @NonNull Quota query, @Nullable LibBookListListener listener) {
        super(activity);
        this.query = query;
        this.listener = listener;
    }

    public static void fetchLibBooks(@Nullable BaseActivity<?> activity, @NonNull Quota query, @Nullable LibBookListListener listener) {
        String urlStr = "https://books.example/libService/getLibBookData/[uid]/[sort]/[cid]/[subcid]?" +
                "amount=[amount]&orderby=time&page=[page]&tag=all&type=desc";
        urlStr = urlStr.replace("[uid]", query.libUid);
        urlStr = urlStr.replace("[sort]", query.sort);
        urlStr = urlStr.replace("[amount]", query.getMaxString());
        urlStr = urlStr.replace("[page]", query.getCurrentString());
        String unit = query.sort;
        // Integer.MIN_VALUE marks an unset subcategory or category, and the unset segment is
        // removed with its leading slash. A sort other than B, M or N matches no case and leaves
        // [cid] and [subcid] in the URL.
        switch (unit) {
            // B and M both put count in [cid]; B takes the subcategory from minValue, and M takes
            // it from maxValue.
            case "B":
                urlStr = urlStr.replace("[cid]", String.valueOf(query.count));
                if (query.minValue != Integer.MIN_VALUE) {
                    urlStr = urlStr.replace("[subcid]", String.valueOf(query.minValue));
                } else {
                    urlStr = urlStr.replace("/[subcid]", "");
                }
                break;
            case "M":
                urlStr = urlStr.replace("[cid]", String.valueOf(query.count));
                if (query.maxValue != Integer.MIN_VALUE) {
                    urlStr = urlStr.replace("[subcid]", String.valueOf(query.maxValue));
                } else {
                    urlStr = urlStr.replace("/[subcid]", "");
                }
                break;
            // Example for N: maxValue 7 gives the path uid/N/7?amount=..., and MIN_VALUE drops
            // both category segments.
            case "N":
                urlStr = urlStr.replace("/[subcid]", "");
                if (query.maxValue != Integer.MIN_VALUE) {
                    urlStr = urlStr.replace("[cid]", String.valueOf(query.maxValue));
                } else {
                    urlStr = urlStr.replace("/[cid]", "");
                }
                break;
        }
        LibBookListTask task = new LibBookListTask(activity, query, listener);
        task.delayMillis = 0L;
        task.execute(new SimpleTask.UrlOnlyRequest(urlStr));
    }

    public interface LibBookListListener {
        void onSuccess(@NonNull BookListResult bookList, boolean hasNext, @NonNull Quota query);
        void onError(int code, @NonNull String message);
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
        BookListResult data = new BookListResult();
        if (!data.fromJsonCont2(result.body)) {
            if (listener != null) listener.onError(data.status, data.message);
            return;
        }
        // Example: a max of 20 with 20 books returned sets hasNext and advances the query, while
        // 19 books end paging.
        boolean hasNext = data.books.size() >= query.max;
        if (hasNext) query.advance();
        if (listener != null) listener.onSuccess(data, hasNext, query);
    }
}
