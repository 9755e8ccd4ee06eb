/*
 * Requests the policy for one library uid, optionally for one account, and delivers a parsed
 * PolicyData to a callback. start fills the URL template and always runs the task through execute
 * with no delay. Before the request goes out, prepareConnection adds the cookie when cookieValue
 * is set. onPostExecute turns a transport failure into onError with -1, parses the body, and logs
 * the policy when debug is on before calling onSuccess.
 */
package app.request;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.HttpURLConnection;

import app.action.CookieHelper;
import base.BaseActivity;
import app.http.SimpleTask;
import app.http.TaskResult;
import app.library2.PolicyData;
import network.HttpGetTask;

/**
 * Fetches the policy for a library uid. When cookieValue is given, the request also carries a cookie
 * built from uid and cookieValue.
 */
public class AsyncHttpGetPolicy extends HttpGetTask<BaseActivity<?>> {

    /**
     * Kept on the task because prepareConnection needs it again for the cookie after start has
     * built the URL.
     */
    @NonNull public final String uid;
    @Nullable public final String cookieValue;
    public final boolean debug;
    @Nullable public final Callback callback;

    public AsyncHttpGetPolicy(@Nullable BaseActivity<?> context,
                              @NonNull String uid,
                              @Nullable String cookieValue,
                              boolean debug,
                              @Nullable Callback callback) {
        super(context);
        this.uid = uid;
        this.cookieValue = cookieValue;
        this.debug = debug;
        this.callback = callback;
    }

    /**
     * account fills the [account] path segment, and cookieValue only reaches the cookie. Example: uid
     * "7" and account null give .../getPolicy/7, while account "f" gives .../getPolicy/7/f/.
     */
    public static void start(@Nullable BaseActivity<?> context,
                             @NonNull String uid,
                             @Nullable String account,
                             @Nullable String cookieValue,
                             boolean debug,
                             @Nullable Callback callback) {

        // uid is inserted raw while account is percent-encoded, so only the account segment may
        // safely hold reserved characters.
        String url = "https://library.example/libService/user/getPolicy/[uid]/[account]/".replace("[uid]", uid);
        if (account != null) {
            url = url.replace("[account]", Uri.encode(account));
        }
        else {
            // The slashes on both sides of the placeholder go with it, so a missing account leaves
            // no trailing slash.
            url = url.replace("/[account]/", "");
        }

        if (debug) Log.d("Dev-D", "AsyncHttpGetPolicy.start(): url = " + url);

        AsyncHttpGetPolicy task = new AsyncHttpGetPolicy(context, uid, cookieValue, debug, callback);
        // Unlike some of the other requests, this one takes no executor and always goes through
        // execute.
        task.delayMillis = 0;
        task.execute(new SimpleTask.UrlOnlyRequest(url));
    }

    @Override
    public void prepareConnection(@NonNull HttpURLConnection con) {
        // Without a cookie value no cookie is set here, and the request goes out without one.
        if (cookieValue != null) {
            CookieHelper.setCookie(con, uid, cookieValue);
        }
    }

    @Override
    public void onPostExecute(TaskResult result) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (debug) {
            Log.d("Dev-D", "AsyncHttpGetPolicy.onPostExecute(): result.getStatus() = " + result.code);
            Log.d("Dev-D", "AsyncHttpGetPolicy.onPostExecute(): result.getErrMsg() = " + result.message);
            Log.d("Dev-D", "AsyncHttpGetPolicy.onPostExecute(): result.getCont() = " + result.body);
        }

        // A nonzero code means the request itself failed, reported as -1 with the result's
        // message, and no parsing is tried.
        if (result.code != 0) {
            if (callback != null) {
                callback.onError(-1, result.getMessage());
            }
            return;
        }

        // With no context left, neither onSuccess nor onError fires.
        BaseActivity<?> context = contextRef.get();
        if (context != null) {
            PolicyData newPolicy = new PolicyData();
            // On a parse failure the status and message come from the PolicyData object, not from
            // the transport result.
            if (!newPolicy.fromJsonCont2(result.body)) {
                if (callback != null) {
                    callback.onError(newPolicy.status, newPolicy.message);
                }
                return;
            }

            // The policy is logged only after a successful parse, so a logged policy is always one
            // that onSuccess also receives.
            if (debug) newPolicy.logPolicyData("AsyncHttpGetPolicy.onPostExecute()");

            if (callback != null) {
                callback.onSuccess(newPolicy);
            }
        }
    }

    public interface Callback {
        void onSuccess(@NonNull PolicyData policyData);
        void onError(int status, @NonNull String errMsg);
    }
}
