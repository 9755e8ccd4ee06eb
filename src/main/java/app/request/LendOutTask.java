/*
 * Sends a lend-out POST for one book, authenticated by a single cookie, and reports the parsed
 * ConfigBase reply to an optional listener. sendLendOut takes every field explicitly.
 * startLendOutFromQr derives those fields from a ScanResult and a stored account, then calls
 * sendLendOut. The task stores the cookie name and value, and prepareConnection sets them on the
 * connection. onPostExecute dismisses any progress dialog and picks onError or onSuccess.
 */
package app.request;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;

import app.action.CookieHelper;
import app.common.ContextUtils;
import app.http.HeaderTask.HeaderRequest;
import app.http.TaskResult;
import app.library2.ConfigBase;
import app.model.account.AccountInfo;
import network.HttpPostTask;
import app.qrcode.ScanResult;
import base.BaseActivity;

import java.net.HttpURLConnection;

public class LendOutTask extends HttpPostTask<BaseActivity<?>> {

    public interface LendOutListener {
        void onError(int code, @NonNull String message);
        void onSuccess(@NonNull ConfigBase result);
    }

    @Nullable
    public final LendOutListener listener;
    @NonNull
    public final String cookieName;
    @NonNull
    public final String cookieValue;

    public static void sendLendOut(@NonNull final BaseActivity<?> context,
                                   @NonNull final String uid,
                                   @NonNull final String account,
                                   @NonNull final String bookUid,
                                   final int iid,
                                   @NonNull final String sort,
                                   @NonNull final String isp,
                                   @NonNull final String cookieValue,
                                   @Nullable final LendOutListener listener) {
        String url = "https://api.library.example/libService/user/lendOut/[uid]";
        url = url.replace("[uid]", uid);
        String postData = "account=[account]&bookuid=[bookuid]&iid=[iid]&isp=[isp]&sort=[sort]";
        postData = postData.replace("[account]", ContextUtils.urlEncode(account));
        postData = postData.replace("[bookuid]", bookUid);
        // iid is sent as its decimal string and the account URL-encoded. The other fields are
        // inserted as given, without URL encoding.
        postData = postData.replace("[iid]", String.valueOf(iid));
        postData = postData.replace("[isp]", isp);
        postData = postData.replace("[sort]", sort);

        // The uid is passed as the cookie name, so the cookie sent in prepareConnection is named
        // after the library uid and carries cookieValue.
        LendOutTask task = new LendOutTask(context, uid, cookieValue, listener);
        task.delayMillis = 0L;
        task.execute(new HeaderRequest(url, postData));
    }

    public static void startLendOutFromQr (@NonNull final BaseActivity<?> context,
                                           @NonNull final ScanResult scanResult,
                                           @Nullable final LendOutListener listener) {
        // lend-out from qr code
        if (scanResult.title == null || scanResult.detail == null || scanResult.footer == null) {
            Log.e("Alex-A", "AsyncHttpPostLendOut.start(): qrCodePara.getLibUid() == null || qrCodePara.getSort() == null");
            Log.e("Alex-A", "AsyncHttpPostLendOut.start(): qrCodePara = " + scanResult);
            return;
        }

        // footer must be a decimal integer: "42" becomes iid 42, while "4a" or an empty footer is
        // logged and the lend-out is dropped without any listener callback.
        int iId;
        try {
            //noinspection DataFlowIssue: it's not null, precondition-checked before, above.
            iId = Integer.parseInt(scanResult.footer);
        } catch (NumberFormatException e) {
            Log.e("Alex-A", "AsyncHttpPostLendOut.start(): e = " + e);
            return;
        }

        // The scanned title is the key for the stored account and is also passed below as both the
        // uid and the bookUid. detail becomes sort, and isp is always "N" on this path.
        AccountInfo account = context.app.getAccount(scanResult.title);

        //noinspection DataFlowIssue: it's not null, precondition-checked before, above.
        sendLendOut(context,
                scanResult.title,
                account.account,
                scanResult.title,
                iId,
                scanResult.detail,
                "N",
                account.cookieValue,
                listener);
    }

    public LendOutTask(@NonNull final BaseActivity<?> context,
                       @NonNull final String cookieName,
                       @NonNull final String cookieValue,
                       @Nullable final LendOutListener listener) {
        // The base class receives true and a please-wait message, unlike the one-argument
        // super(context) used by FindPasswordTask and LoginTask.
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
        if (result.code != 0) {
            if (listener != null) {
                listener.onError(-1, result.getMessage());
            }
            return;
        }

        // Without a live activity the reply is dropped silently; failures before this point were
        // already reported.
        BaseActivity<?> context = contextRef.get();
        if (context == null) {
            return;
        }

        // A body that does not parse is reported with the status and message ConfigBase read from
        // it; otherwise onSuccess gets the parsed object whatever its status.
        ConfigBase configBase = new ConfigBase(3);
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
