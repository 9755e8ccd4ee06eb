/*
 * Fetches the newest-book listing for one library uid and passes the parsed result to a callback.
 * start builds the URL, creates a task with no delay and runs it on the given executor or through
 * plain execute. onPostExecute dismisses any progress dialog, then reports a nonzero transport
 * code as onError with status -1. Otherwise it parses the body into BookListData and reports parse
 * failures with the status and message the parser left on that object.
 */
package app.request;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

import base.BaseActivity;
import app.http.SimpleTask;
import app.http.TaskResult;
import app.library2.BookListData;
import network.HttpGetTask;

public class AsyncHttpGetLibNewBookData extends HttpGetTask<BaseActivity<?>> {

    /**
     * Gates every Log.d call in this task, including the full response body in onPostExecute.
     */
    public final boolean debug;
    @Nullable public final Callback callback;

    public AsyncHttpGetLibNewBookData(@Nullable BaseActivity<?> context,
                                      boolean debug,
                                      @Nullable Callback callback) {
        super(context);
        this.debug = debug;
        this.callback = callback;
    }

    /**
     * uid is substituted without encoding, so uid "12" gives .../getLibNewBookData/12.
     */
    public static void start(@Nullable BaseActivity<?> context, @NonNull String uid, @Nullable Executor executor,
                             boolean debug, @Nullable Callback callback) {
        String url = "https://library.example/libService/getLibNewBookData/[uid]".replace("[uid]", uid);
        if (debug) Log.d("Dev-D", "AsyncHttpGetLibNewBookData.start(): url = " + url);
        AsyncHttpGetLibNewBookData task = new AsyncHttpGetLibNewBookData(context, debug, callback);
        task.delayMillis = 0L;
        // A null executor falls back to execute, so the caller chooses which executor runs the
        // request.
        if (executor != null) {
            task.executeOnExecutor(executor, new SimpleTask.UrlOnlyRequest(url));
        }
        else {
            task.execute(new SimpleTask.UrlOnlyRequest(url));
        }
    }

    @Override
    public void onPostExecute(TaskResult result) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (debug) {
            Log.d("Dev-D", "------------------------------------------------");
            Log.d("Dev-D", "AsyncHttpGetLibNewBookData.onPostExecute(): result.getStatus() = " + result.code);
            Log.d("Dev-D", "AsyncHttpGetLibNewBookData.onPostExecute(): result.getErrMsg() = " + result.message);
            Log.d("Dev-D", "AsyncHttpGetLibNewBookData.onPostExecute(): result.getCont() = " + result.body);
            Log.d("Dev-D", "------------------------------------------------");

        }

        // Transport failures always report status -1, which keeps them apart from the statuses
        // parsed out of a response body further down.
        if (result.code != 0) {
            if (callback != null) {
                callback.onError(-1, result.getMessage());
            }
            return;
        }

        // When the context reference yields null, the method returns without calling either
        // callback method, so the caller gets no answer for this request.
        BaseActivity<?> context = contextRef.get();
        if (context != null) {

            BookListData bookList = new BookListData();
            // A false return means the body could not be turned into a usable list, and the
            // parser's own status and message go to onError.
            if (!bookList.fromJsonCont2(result.body)) {
                if (callback != null) {
                    callback.onError(bookList.status, bookList.message);
                }
                return;
            }

            if (callback != null) {
                callback.onSuccess(bookList);
            }
        }
    }

    public interface Callback {
       void onSuccess(@NonNull BookListData bookList);
       void onError(int status, @NonNull String errMsg);
    }
}
