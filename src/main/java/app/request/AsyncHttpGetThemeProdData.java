/*
 * Fetches the theme product data for one library uid and delivers it as ThemeGroupData. start
 * substitutes the uid, sets no delay and runs the task on the given executor or through execute.
 * onPostExecute first dismisses any progress dialog and logs the raw result when debug is on. It
 * sends transport failures to onError with -1. Otherwise it parses the body, logs the themes, and
 * passes them to onSuccess.
 */
package app.request;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

import base.BaseActivity;
import app.http.SimpleTask;
import app.http.TaskResult;
import app.library2.ThemeGroupData;
import network.HttpGetTask;

public class AsyncHttpGetThemeProdData extends HttpGetTask<BaseActivity<?>> {

    public final boolean debug;
    @Nullable public final Callback callback;

    public AsyncHttpGetThemeProdData(@Nullable BaseActivity<?> context,
                                     boolean debug,
                                     @Nullable Callback callback) {
        super(context);
        this.debug = debug;
        this.callback = callback;
    }

    public static void start(@Nullable BaseActivity<?> context, @NonNull String uid, @Nullable Executor executor,
                             boolean debug, @Nullable Callback callback) {
        // uid is inserted without encoding, so uid "9" gives .../getThemeProductData/9.
        String url = "https://library.example/libService/getThemeProductData/[uid]".replace("[uid]", uid);
        if (debug) Log.d("Dev-D", "AsyncHttpGetThemeProdData.start(): url = " + url);

        AsyncHttpGetThemeProdData task = new AsyncHttpGetThemeProdData(context, debug, callback);
        // The task starts without delay.
        task.delayMillis = 0L;
        // A null executor falls back to execute.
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
            Log.d("Dev-D", "AsyncHttpGetThemeProdData.onPostExecute(): result.getStatus() = " + result.code);
            Log.d("Dev-D", "AsyncHttpGetThemeProdData.onPostExecute(): result.getErrMsg() = " + result.message);
            Log.d("Dev-D", "AsyncHttpGetThemeProdData.onPostExecute(): result.getCont() = " + result.body);
            Log.d("Dev-D", "------------------------------------------------");
        }

        // The transport code is checked before the context or body, so a failed request is
        // reported even when the context is gone.
        if (result.code != 0) {
            if (callback != null) {
                callback.onError(-1, result.getMessage());
            }
            return;
        }

        // When the context reference is empty after a successful request, the caller gets neither
        // onSuccess nor onError.
        BaseActivity<?> context = contextRef.get();
        if (context != null) {
            ThemeGroupData ret = new ThemeGroupData();
            // A failed parse reports the status and message set on ret by fromJsonCont2.
            if (!ret.fromJsonCont2(result.body)) {
                if (callback != null) {
                    callback.onError(ret.status, ret.message);
                }
                return;
            }

            // The themes are logged only once the data has parsed.
            if (debug) ret.logThemes("AsyncHttpGetThemeProdData.onPostExecute()");
            if (callback != null) {
                callback.onSuccess(ret);
            }
        }
    }

    public interface Callback {
        void onSuccess(@NonNull ThemeGroupData ret);
        void onError(int status, @NonNull String errMsg);
    }
}
