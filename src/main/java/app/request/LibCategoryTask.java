/*
 * Fetches a library's book categories by uid, on the caller's executor or the default one, and
 * parses the reply into AppMessageData. A transport failure goes to the listener as onError(-1,
 * message), a parse failure as onError with the parsed status and message, and a success as
 * onSuccess. Nothing is called once the activity is gone. The verbose flag set at construction
 * turns on logging of the URL, the raw result and the parsed data.
 */
package app.request;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

import base.BaseActivity;
import app.http.SimpleTask;
import app.http.TaskResult;
import app.library2.AppMessageData;
import network.HttpGetTask;

public class LibCategoryTask extends HttpGetTask<BaseActivity<?>> {

    public static void fetchLibCategories(@Nullable BaseActivity<?> activity, @NonNull String libUid,
                                          @Nullable Executor executor, boolean verbose, @Nullable LibCategoryListener listener) {
        String urlStr = "https://books.example/libService/getLibBookCategory/[uid]";
        // libUid goes into the path unencoded.
        urlStr = urlStr.replace("[uid]", libUid);
        if (verbose) {
            DebugLog.log("AsyncHttpGetLibBookCate.start(): url = ", urlStr, "Dana-D");
        }
        LibCategoryTask task = new LibCategoryTask(activity, verbose, listener);
        task.delayMillis = 0L;
        // With a null executor the task falls back to execute().
        if (executor != null) {
            task.executeOnExecutor(executor, new SimpleTask.UrlOnlyRequest(urlStr));
        } else {
            task.execute(new SimpleTask.UrlOnlyRequest(urlStr));
        }
    }

    public interface LibCategoryListener {
        void onSuccess(@NonNull AppMessageData data);
        void onError(int code, @NonNull String msg);
    }

    public final boolean verbose;
    @Nullable public final LibCategoryListener listener;

    public LibCategoryTask(@Nullable BaseActivity<?> activity, boolean verbose, @Nullable LibCategoryListener listener) {
        super(activity);
        this.verbose = verbose;
        this.listener = listener;
    }

    @Override
    public void onPostExecute(TaskResult result) {
        if (progressDialog != null) progressDialog.dismiss();
        if (verbose) {
            Log.d("Dana-D", "------------------------------------------------");
            Log.d("Dana-D", "AsyncHttpGetLibBookCate.onPostExecute(): result.getStatus() = " + result.code);
            Log.d("Dana-D", "AsyncHttpGetLibBookCate.onPostExecute(): result.getErrMsg() = " + result.message);
            Log.d("Dana-D", "AsyncHttpGetLibBookCate.onPostExecute(): result.getCont() = " + result.body);
            Log.d("Dana-D", "------------------------------------------------");
        }
        // Error reporting comes before the activity check, so transport errors reach the listener
        // even after the activity is released.
        if (result.code != 0) {
            if (listener != null) listener.onError(-1, result.getMessage());
            return;
        }
        BaseActivity<?> activity = contextRef.get();
        if (activity == null) return;
        AppMessageData data = new AppMessageData();
        // A false return means the body did not parse as a success; the status and message then
        // come from data.
        if (!data.fromJsonCont2(result.body)) {
            if (listener != null) listener.onError(data.status, data.message);
            return;
        }
        // dump runs only when verbose and before onSuccess, so the logged data is what the
        // listener receives.
        if (verbose) data.dump("AsyncHttpGetLibBookCate.onPostExecute()");
        if (listener != null) listener.onSuccess(data);
    }
}
