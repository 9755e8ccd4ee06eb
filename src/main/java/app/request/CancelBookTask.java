/*
 * Sends a request to the service's cancelResBook path for one item, with the account
 * percent-encoded into the path and session cookies added in prepareConnection. The reply is
 * parsed into a ConfigBase built with argument 1. A nonzero transport code reaches the listener as
 * onError(-1, message), a failed parse as onError with the parsed status and message, and a
 * success as onSuccess. When the activity is gone, no callback fires.
 */
package app.request;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.CookieHelper;
import base.BaseActivity;
import app.http.HttpRequestTask;
import app.http.TaskResult;
import app.library2.ConfigBase;
import network.SimpleHttpTask;

import java.net.HttpURLConnection;

public class CancelBookTask extends SimpleHttpTask<BaseActivity<?>> {

    public static void cancelReservation(@Nullable BaseActivity<?> activity, @NonNull String libUid, @NonNull String account,
                                         @NonNull String sort, int iid, @NonNull String sessionKey, @Nullable CancelListener listener) {
        // Each placeholder is replaced with the raw argument text, without encoding, except account,
        // which is percent-encoded; libUid fills [uid] and account fills [account].
        String urlStr = "https://books.example/libService/user/cancelResBook/[uid]/[account]/[sort]/[iid]";
        urlStr = urlStr.replace("[uid]", libUid);
        urlStr = urlStr.replace("[account]", Uri.encode(account));
        urlStr = urlStr.replace("[sort]", sort);
        // Example: iid 42 and sort B end the path in /B/42.
        urlStr = urlStr.replace("[iid]", String.valueOf(iid));
        CancelBookTask task = new CancelBookTask(activity, libUid, sessionKey, listener);
        // Unlike returnBook, this leaves delayMillis unchanged before execute().
        task.execute(new HttpRequestTask.RequestParams(urlStr));
    }

    public interface CancelListener {
        void onSuccess(@NonNull ConfigBase base);
        void onError(int code, @NonNull String message);
    }

    /**
     * libUid and sessionKey are kept only to build the cookie on each connection.
     */
    @NonNull public final String libUid;
    @NonNull public final String sessionKey;
    @Nullable public final CancelListener listener;

    public CancelBookTask(@Nullable BaseActivity<?> activity, @NonNull String libUid, @NonNull String sessionKey, @Nullable CancelListener listener) {
        super(activity);
        this.libUid = libUid;
        this.sessionKey = sessionKey;
        this.listener = listener;
    }

    @Override
    public void prepareConnection(@NonNull HttpURLConnection conn) {
        // Session cookies built from libUid and sessionKey are attached to every connection.
        CookieHelper.setCookie(conn, libUid, sessionKey);
    }

    @Override
    public void onPostExecute(TaskResult result) {
        if (progressDialog != null) progressDialog.dismiss();
        // This is checked before the activity so that transport errors are reported even after the
        // activity is gone.
        if (result.code != 0) {
            if (listener != null) listener.onError(-1, result.getMessage());
            return;
        }
        BaseActivity<?> activity = contextRef.get();
        if (activity == null) return;
        ConfigBase result1 = new ConfigBase(1);
        // A false return means the body did not parse as a success; ConfigBase then carries the
        // status and message for the error.
        if (!result1.fromJsonCont2(result.body)) {
            if (listener != null) listener.onError(result1.status, result1.message);
            return;
        }
        if (listener != null) listener.onSuccess(result1);
    }
}
