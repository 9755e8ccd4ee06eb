/*
 * Updates a user's mail address and password for one library account and reports the parsed
 * ConfigBase reply to an optional listener. Unlike the other request tasks here, it extends
 * RetryHttpTask and runs with RequestParams. uid and account travel in the URL path, and the old
 * password, new password and mail travel in the form body. prepareConnection sets the single
 * session cookie named by the uid, and onPostExecute picks onError or onSuccess.
 */
package app.request;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;

import java.net.HttpURLConnection;

import app.action.CookieHelper;
import app.common.ContextUtils;
import app.http.HttpRequestTask.RequestParams;
import app.http.TaskResult;
import app.library2.ConfigBase;
import network.RetryHttpTask;
import base.BaseActivity;

public class UpdateUserTask extends RetryHttpTask<BaseActivity<?>> {

    public interface UpdateUserListener {
        void onError(int code, @NonNull String message);
        void onSuccess(@NonNull ConfigBase result);
    }

    @Nullable
    public final UpdateUserListener listener;
    @NonNull
    public final String cookieName;
    @NonNull
    public final String cookieValue;

    public static void startUpdateUser(@NonNull final BaseActivity<?> context,
                                       @NonNull final String uid,
                                       @NonNull final String account,
                                       @NonNull final String mail,
                                       @NonNull final String password,
                                       @NonNull final String newPassword,
                                       @NonNull final String cookieValue,
                                       @Nullable final UpdateUserListener listener) {
        String url = "https://api.library.example/libService/user/updUserData/[uid]/[account]/";
        url = url.replace("[uid]", Uri.encode(uid));
        // uid and account go into the path percent-encoded. The trailing slash stays part of the URL.
        url = url.replace("[account]", Uri.encode(account));

        // All three body values go through ContextUtils.urlEncode, unlike the path values, which
        // use Uri.encode.
        String postData = "pw=[pwd]&newpw=[newPwd]&mail=[mail]";
        postData = postData.replace("[pwd]", ContextUtils.urlEncode(password));
        postData = postData.replace("[newPwd]", ContextUtils.urlEncode(newPassword));
        postData = postData.replace("[mail]", ContextUtils.urlEncode(mail));

        // uid is given to the constructor as the cookie name, pairing it with cookieValue for
        // prepareConnection.
        new UpdateUserTask(context, uid, cookieValue, listener).execute(new RequestParams(url, postData));
    }

    public UpdateUserTask(@NonNull BaseActivity<?> context,
                          @NonNull String cookieName,
                          @NonNull String cookieValue,
                          @Nullable UpdateUserListener listener) {
        super(context, true, context.getStringFormatted(R.string.please_wait_a_moment));
        this.cookieName = cookieName;
        this.cookieValue = cookieValue;
        this.listener = listener;
    }

    @Override
    public void prepareConnection(@NonNull HttpURLConnection connection) {
        CookieHelper.setCookie(connection, cookieName, cookieValue);
    }

    @Override
    public void onPostExecute(TaskResult result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A failed request is reported as code -1 with the TaskResult message.
        if (result.code != 0) {
            if (listener != null) {
                listener.onError(-1, result.getMessage());
            }
            return;
        }

        // A released activity ends handling without any callback.
        BaseActivity<?> context = contextRef.get();
        if (context == null) {
            return;
        }

        ConfigBase configBase = new ConfigBase(7);
        // onSuccess follows any reply that parses, with no isSuccess check, so its status still
        // has to be read by the listener.
        if (!configBase.fromJsonCont2(result.body)) {
            if (listener != null) {
                listener.onError(configBase.status, configBase.message);
            }
            return;
        }

        if (listener != null) {
            listener.onSuccess(configBase);
        }
    }
}
