/*
 * Requests quota details for a library, chosen by sort and item id, and returns them as
 * LibraryDetailData. start builds the URL from three path segments, sets no delay and runs the
 * task on the given executor or through execute. onPostExecute handles the result in order: it
 * dismisses the dialog, checks the transport code, checks the context, parses the body, and
 * optionally logs each detail item. Only then does it call onSuccess.
 */
package app.request;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

import base.BaseActivity;
import app.http.SimpleTask;
import app.http.TaskResult;
import app.library2.LibraryDetailData;
import network.HttpGetTask;

public class AsyncHttpGetQuotaData extends HttpGetTask<BaseActivity<?>> {

    public final boolean debug;
    @Nullable public final Callback callback;

    public AsyncHttpGetQuotaData(@Nullable BaseActivity<?> context,
                                 boolean debug,
                                 @Nullable Callback callback) {
        super(context);
        this.debug = debug;
        this.callback = callback;
    }

    /**
     * sort and iid fill the [sort] and [iid] segments without encoding. Example: uid "a", sort
     * "B" and iid 3 give .../getQuotaData/a/B/3.
     */
    public static void start(@Nullable BaseActivity<?> context, @NonNull String uid,
                             @NonNull String sort, int iid,
                             boolean debug, @Nullable Callback callback,
                             @Nullable Executor executor) {

        String url =
                "https://library.example/libService/user/getQuotaData/[uid]/[sort]/[iid]".replace("[uid]", uid)
                        .replace("[sort]", sort).replace("[iid]", String.valueOf(iid));
        if (debug) Log.d("Dev-D", "AsyncHttpGetQuotaData.start(): url = " + url);

        AsyncHttpGetQuotaData task = new AsyncHttpGetQuotaData(context, debug, callback);
        // Zero delay means the request is not held back once it starts.
        task.delayMillis = 0L;
        // Without an executor the task falls back to execute.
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
            Log.d("Dev-D", "AsyncHttpGetQuotaData.onPostExecute(): result.getStatus() = " + result.code);
            Log.d("Dev-D", "AsyncHttpGetQuotaData.onPostExecute(): result.getErrMsg() = " + result.message);
            Log.d("Dev-D", "AsyncHttpGetQuotaData.onPostExecute(): result.getCont() = " + result.body);
        }

        // Any nonzero transport code becomes onError(-1, message) and stops the handling.
        if (result.code != 0) {
            if (callback != null) {
                callback.onError(-1, result.getMessage());
            }
            return;
        }

        BaseActivity<?> context = contextRef.get();
        // A null context ends the method silently, with neither callback called.
        if (context != null) {

            LibraryDetailData ret = new LibraryDetailData();
            // When parsing fails, ret carries the status and message that onError reports.
            if (!ret.fromJsonCont2(result.body)) {
                if (callback != null) {
                    callback.onError(ret.status, ret.message);
                }
                return;
            }

            if (debug) {
                Log.d("Dev-D", "AsyncHttpGetQuotaData.onPostExecute(): ========");
                // detailData is viewed through a raw List cast as DetailItem elements; this loop
                // and its cast run only when debug is true.
                for (LibraryDetailData.DetailItem dtlData : (java.util.List<LibraryDetailData.DetailItem>) (java.util.List) ret.detailData) {
                    Log.d("Dev-D", "AsyncHttpGetQuotaData.onPostExecute(): dtlData = " + dtlData);
                }
                Log.d("Dev-D", "AsyncHttpGetQuotaData.onPostExecute(): ========");
            }

            // onSuccess gets the same object that was parsed and logged.
            if (callback != null) {
                callback.onSuccess(ret);
            }
        }
     }

    public interface Callback {
        void onSuccess(@NonNull LibraryDetailData ret);
        void onError(int status, @NonNull String errMsg);
    }
}
