/*
 * Sends a request to the service's returnBook path for one item, attaching session cookies in
 * prepareConnection and passing a please-wait string to the superclass. The reply is parsed into a
 * ConfigBase built with argument 6. A nonzero transport code gives onError(-1, message), a failed
 * parse gives onError with the parsed status and message, a success gives onSuccess, and a
 * released activity gives no callback.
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

import com.galmebex.dp.books.lib.android.R;

import java.net.HttpURLConnection;

public class ReturnBookTask extends SimpleHttpTask<BaseActivity<?>> {

    public static void returnBook(@NonNull BaseActivity<?> activity, @NonNull String libUid, @NonNull String account,
                                  int iid, @NonNull String sort, @NonNull String sessionKey, @Nullable ReturnListener listener) {
        String urlStr = "https://books.example/libService/user/returnBook/[uid]/[account]/[sort]/[iid]";
        urlStr = urlStr.replace("[uid]", libUid);
        // Only account is percent-encoded; uid and sort are inserted raw, and iid as its decimal
        // text. The parameter order is iid then sort, but the path puts sort before iid.
        urlStr = urlStr.replace("[account]", Uri.encode(account));
        urlStr = urlStr.replace("[sort]", sort);
        urlStr = urlStr.replace("[iid]", String.valueOf(iid));
        ReturnBookTask task = new ReturnBookTask(activity, libUid, sessionKey, listener);
        task.delayMillis = 0L;
        task.execute(new HttpRequestTask.RequestParams(urlStr));
    }

    public interface ReturnListener {
        void onSuccess(@NonNull ConfigBase base);
        void onError(int code, @NonNull String message);
    }

    @NonNull public final String libUid;
    @NonNull public final String sessionKey;

    @Nullable public final ReturnListener listener;

    /**
     * activity must not be null, because its getStringFormatted supplies the progress text passed
     * to super, and a null activity throws NullPointerException there.
     */
    public ReturnBookTask(@NonNull BaseActivity<?> activity, @NonNull String libUid, @NonNull String sessionKey, @Nullable ReturnListener listener) {
        super(activity, true, activity.getStringFormatted(R.string.please_wait_a_moment));
        this.libUid = libUid;
        this.sessionKey = sessionKey;
        this.listener = listener;
    }

    @Override
    public void prepareConnection(@NonNull HttpURLConnection conn) {
        CookieHelper.setCookie(conn, libUid, sessionKey);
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
        ConfigBase result1 = new ConfigBase(6);
        if (!result1.fromJsonCont2(result.body)) {
            if (listener != null) listener.onError(result1.status, result1.message);
            return;
        }
        if (listener != null) listener.onSuccess(result1);
    }
}
