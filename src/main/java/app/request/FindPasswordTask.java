/*
 * Posts a find-password request for one library uid and account and reports the result to an
 * optional listener. startFindPassword builds the URL and form body and starts the task.
 * onPostExecute dismisses any progress dialog. It then maps a transport failure to onError(-1,
 * ...) and a body that fails to parse as ConfigBase to onError with that object's status and
 * message.
 */
package app.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ContextUtils;
import app.http.HeaderTask.HeaderRequest;
import app.http.TaskResult;
import app.library2.ConfigBase;
import network.HttpPostTask;
import base.BaseActivity;

public class FindPasswordTask extends HttpPostTask<BaseActivity<?>> {

    public interface FindPasswordListener {
        void onError(int code, @NonNull String message);
        void onSuccess(@NonNull ConfigBase result);
    }

    @Nullable
    public final FindPasswordListener listener;

    public static void startFindPassword(@Nullable final BaseActivity<?> context,
                                         @NonNull final String uid,
                                         @NonNull final String account,
                                         @Nullable final FindPasswordListener listener) {
        String url = "https://api.library.example/libService/user/findPw/[uid]";
        // uid is inserted as given; the account is URL-encoded.
        url = url.replace("[uid]", uid);
        String postData = "account=[account]";
        postData = postData.replace("[account]", ContextUtils.urlEncode(account));
        HeaderRequest headerRequest = new HeaderRequest(url, postData);
        new FindPasswordTask(context, listener).execute(headerRequest);
    }

    public FindPasswordTask(@Nullable BaseActivity<?> context,
                            @Nullable FindPasswordListener listener) {
        super(context);
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPostExecute(TaskResult result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Any non-zero result code is treated as failure before the body is looked at.
        if (result.code != 0) {
            // find password failed
            if (listener != null) {
                listener.onError(-1, result.getMessage());
            }
            return;
        }

        // A released activity ends handling here without calling the listener.
        BaseActivity<?> context = contextRef.get();
        if (context == null) {
            return;
        }

        ConfigBase configBase = new ConfigBase(2);
        if (!configBase.fromJsonCont2(result.body)) {
            if (listener != null) {
                listener.onError(configBase.status, configBase.message);
            }
            return;
        }

        // A reply that parses but is not a success gets neither callback, so a caller waiting on
        // the listener hears nothing in that case.
        if (configBase.isSuccess()) {
            if (listener != null) {
                listener.onSuccess(configBase);
            }
        }
    }
}
