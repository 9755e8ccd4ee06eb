/*
 * Sends a book reservation POST authenticated by a single cookie and reports the parsed ConfigBase
 * reply to an optional listener. sendReservation builds the URL from the uid and the form body
 * from account, bookUid, iid and sort. It then starts a task whose prepareConnection sets the
 * cookie, and onPostExecute dismisses any progress dialog and chooses the callback.
 */
package app.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;

import java.net.HttpURLConnection;

import app.action.CookieHelper;
import app.common.ContextUtils;
import app.http.HeaderTask.HeaderRequest;
import app.http.TaskResult;
import app.library2.ConfigBase;
import network.HttpPostTask;
import base.BaseActivity;

public class ReservationTask extends HttpPostTask<BaseActivity<?>> {

    public interface ReservationListener {
        void onError(int code, @NonNull String message);
        void onSuccess(@NonNull ConfigBase result);
    }

    @Nullable
    public final ReservationListener listener;
    @NonNull
    public final String cookieName;
    @NonNull
    public final String cookieValue;

    public static void sendReservation(@NonNull BaseActivity<?> context,
                                       @NonNull String uid,
                                       @NonNull String account,
                                       @NonNull String bookUid,
                                       int iid,
                                       @NonNull String sort,
                                       @NonNull String cookieValue,
                                       @Nullable final ReservationTask.ReservationListener listener) {
        String url = "https://api.library.example/libService/user/reservationBook/[uid]";
        url = url.replace("[uid]", uid);
        String postData = "account=[account]&bookuid=[bookuid]&iid=[iid]&sort=[sort]";
        postData = postData.replace("[account]", ContextUtils.urlEncode(account));
        postData = postData.replace("[bookuid]", bookUid);
        // iid is sent as its decimal string and account URL-encoded. bookUid and sort are inserted
        // as given, without URL encoding.
        postData = postData.replace("[iid]", String.valueOf(iid));
        postData = postData.replace("[sort]", sort);

        // The uid doubles as the cookie name, so the cookie set in prepareConnection is named
        // after the library uid.
        ReservationTask task = new ReservationTask(context, uid, cookieValue, listener);
        task.delayMillis = 0L;
        task.execute(new HeaderRequest(url, postData));
    }

    public ReservationTask(@NonNull BaseActivity<?> context,
                           @NonNull String cookieName,
                           @NonNull String cookieValue,
                           @Nullable final ReservationListener listener) {
        // Passes true and a please-wait message to the base class, as LendOutTask does.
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
        // Transport failures are reported with code -1 and the TaskResult message, before any body
        // parsing.
        if (result.code != 0) {
            if (listener != null) {
                listener.onError(-1, result.getMessage());
            }
            return;
        }

        // If the activity has been released, no callback is made at all.
        BaseActivity<?> context = contextRef.get();
        if (context == null) {
            return;
        }

        ConfigBase configBase = new ConfigBase(5);
        // A parse failure reports the status and message read into ConfigBase. A parsed reply goes
        // to onSuccess without an isSuccess check, so the listener sees non-success statuses there
        // too.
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
