/*
 * Runs one page of a keyword book search for a library and reports the page, whether more pages
 * remain, and the running count. start fills the URL from searchParams and always runs the task
 * through execute with no delay. onPostExecute adds the page size to loadedCount and decides
 * hasMore. It moves searchParams to the next page only when more remain, and returns that same
 * searchParams object so the caller can start the next page with it.
 */
package app.request;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.BaseActivity;
import app.http.SimpleTask;
import app.http.TaskResult;
import app.library2.SearchResultData;
import model.KeyValue;
import network.HttpGetTask;

public class AsyncHttpSearchBookData extends HttpGetTask<BaseActivity<?>> {

    /**
     * Unlike the other requests here, this task has no debug flag and logs nothing.
     */
    @Nullable public final Callback callback;
    @NonNull public final KeyValue searchParams;
    /**
     * Starts at the count the caller passes in, the books already loaded by earlier pages, and
     * grows by each page's size in onPostExecute.
     */
    public int loadedCount;

    public AsyncHttpSearchBookData(@Nullable BaseActivity<?> context,
                                   @NonNull KeyValue searchParams,
                                   int loadedCount,
                                   @Nullable Callback callback) {
        super(context);
        this.searchParams = searchParams;
        this.loadedCount = loadedCount;
        this.callback = callback;
    }

    public static void start(@Nullable BaseActivity<?> context,
                             @NonNull KeyValue searchParams,
                             int loadedCount, @Nullable Callback callback) {

        // libUid fills the uid and keyword the kw; the keyword is percent-encoded.
        // Option, ordering and direction are fixed.
        String url = "https://library.example/libService/searchBookData/[uid]?amount=[amount]&kw=[kw]&opt=all&orderby=time&page=[page]&type=desc".
                            replace("[uid]", searchParams.libUid).
                            replace("[amount]", searchParams.getMaxString()).
                            replace("[kw]", Uri.encode(searchParams.keyword)).
                            replace("[page]", searchParams.getCurrentString());

        // The same searchParams instance goes to the task, so advance() in onPostExecute changes
        // the caller's object.
        AsyncHttpSearchBookData task = new AsyncHttpSearchBookData(context, searchParams, loadedCount, callback);
        task.delayMillis = 0L;
        task.execute(new SimpleTask.UrlOnlyRequest(url));
    }


    @Override
    public void onPostExecute(TaskResult result) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // A transport failure reports -1, and loadedCount and searchParams stay unchanged.
        if (result.code != 0) {
            if (callback != null) {
                callback.onError(-1, result.getMessage());
            }
            return;
        }

        // With no context, no count is added, nothing advances, and no callback is called.
        BaseActivity<?> context = contextRef.get();
        if (context != null) {

            SearchResultData ret = new SearchResultData();
            if (!ret.fromJsonCont2(result.body)) {
                if (callback != null) {
                    callback.onError(ret.status, ret.message);
                }
                return;
            }

            // more pages remain while the total is not reached and this page came back full
            loadedCount += ret.bookList.size();
            // With max 20 and total 45, loadedCount goes from 20 to 40 with a full page, so
            // hasMore is true. A later page of 5 makes it 45, which is not below 45, so hasMore is
            // false.
            boolean hasMore = (loadedCount < ret.totalCount && ret.bookList.size() >= searchParams.max);
            if (hasMore) {
                // Advancing only when more remain leaves searchParams on the last page once the
                // results run out.
                searchParams.advance();
            }
            if (callback != null) {
                callback.onSuccess(ret, hasMore, loadedCount, searchParams);
            }
        }
    }

    public interface Callback {
        void onSuccess(@NonNull SearchResultData searchResult, boolean hasMore, int loadedCount, @NonNull KeyValue searchParams);
        void onError(int status, @NonNull String errMsg);
    }
}
