/*
 * Loads the products within one theme of a library and returns them as ThemeListData. start places
 * uid and themeId in the URL and runs the task on the given executor, or through execute when none
 * is given. onPostExecute closes any progress dialog, reports transport failures as -1, parses the
 * body, optionally logs the themes, and then calls onSuccess.
 */
package app.request;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

import base.BaseActivity;
import app.http.SimpleTask;
import app.http.TaskResult;
import app.library2.ThemeListData;
import network.HttpGetTask;

public class AsyncHttpGetProdInThemes extends HttpGetTask<BaseActivity<?>> {

    public final boolean debug;
    @Nullable public final Callback callback;

    public AsyncHttpGetProdInThemes(@Nullable BaseActivity<?> context,
                                    boolean debug,
                                    @Nullable Callback callback) {
        super(context);
        this.debug = debug;
        this.callback = callback;
    }

    /**
     * Here the executor is the last parameter, while other requests in this package take it
     * earlier.
     */
    public static void start(@Nullable BaseActivity<?> context, @NonNull String uid, int themeId,
                             boolean debug, @Nullable Callback callback, @Nullable Executor executor) {

        // uid "u" and themeId 5 give .../getProductInThemes/u/5; neither value is encoded.
        String url = "https://library.example/libService/getProductInThemes/[uid]/[iid]".replace("[uid]", uid)
                .replace("[iid]", String.valueOf(themeId));
        if (debug) Log.d("Dev-D", "AsyncHttpGetProdInThemes.start(): url = " + url);

        // delayMillis is not set here, so whatever default HttpGetTask holds applies to this task.
        AsyncHttpGetProdInThemes task = new AsyncHttpGetProdInThemes(context, debug, callback);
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
            Log.d("Dev-D", "AsyncHttpGetProdInThemes.onPostExecute(): result.getStatus() = " + result.code);
            Log.d("Dev-D", "AsyncHttpGetProdInThemes.onPostExecute(): result.getErrMsg() = " + result.message);
            Log.d("Dev-D", "AsyncHttpGetProdInThemes.onPostExecute(): result.getCont() = " + result.body);
        }

        // A transport failure ends here with status -1, before any parsing is tried.
        if (result.code != 0) {
            if (callback != null) {
                callback.onError(-1, result.getMessage());
            }
            return;
        }

        // If the context reference is empty, the parsed data is never built and no callback is
        // called.
        BaseActivity<?> context = contextRef.get();
        if (context != null) {
            ThemeListData fresh = new ThemeListData();

            // A false return hands the parser's status and message to onError.
            if (!fresh.fromJsonCont2(result.body)) {
                if (callback != null) {
                    callback.onError(fresh.status, fresh.message);
                }
                return;
            }

            // Logging runs only after a good parse and before onSuccess.
            if (debug) fresh.logThemes("AsyncHttpGetProdInThemes.onPostExecute()");

            if (callback != null) {
                callback.onSuccess(fresh);
            }

        }
    }

    public interface Callback {
        void onSuccess(@NonNull ThemeListData themeList);
        void onError(int status, @NonNull String errMsg);
    }
}
