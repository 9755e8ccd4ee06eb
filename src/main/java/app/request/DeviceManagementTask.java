/*
 * Builds and sends a device-management POST whose URL path ends in the request key, then reports
 * the parsed reply to an optional listener. startManagement validates the StringApiPara, builds
 * the form body and starts a task. prepareConnection adds a Cookie header built from the same
 * libUidList, paired with m2bUm2List. onPostExecute turns the TaskResult into a CheckResult and
 * calls onError or onSuccess. A key of "check" sends only the uuid; any other key also sends the
 * comma-joined library uids and accounts.
 */
package app.request;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api2.StringApiPara;
import app.common.ContextUtils;
import app.http.HeaderTask.HeaderRequest;
import app.http.TaskResult;
import app.library2.CheckResult;
import network.HttpPostTask;
import base.BaseActivity;

import java.net.HttpURLConnection;

public class DeviceManagementTask extends HttpPostTask<BaseActivity<?>> {

    public interface DeviceManagementListener {
        void onError(int code, @NonNull String message);
        void onSuccess(@NonNull CheckResult result);
    }

    @Nullable
    public final DeviceManagementListener listener;
    @NonNull
    public final StringApiPara requestData;

    public static void startManagement(@Nullable final BaseActivity<?> context,
                                       @NonNull final StringApiPara requestData,
                                       @Nullable final DeviceManagementListener listener) {
        try {
            // If check() throws IllegalArgumentException, the failure is only logged and no task
            // starts, so the listener gets no callback.
            requestData.check();
        } catch (IllegalArgumentException e) {
            Log.e("Alex-A", "AsyncHttpPostDevMgmt.start(): e = " + e);
            return;
        }

        String url = "https://api.library.example/libService/M/deviceManagement/[action]";
        url = url.replace("[action]", requestData.key);
        String postData;

        if (requestData.key.equals("check")) {
            postData = "uuid=[uuid]";
            postData = postData.replace("[uuid]", requestData.value);
        } else {
            // join all lib_uid and account in list
            String libUids = "";
            String accounts = "";

            // The index walks libUidList, so acctList must hold at least as many entries or
            // get(ii) throws. Empty entries are skipped in each list separately: libUidList ["a",
            // "", "b"] with acctList ["x", "y", ""] gives libUids "a,b" and accounts "x,y".
            for (int ii = 0; ii < requestData.libUidList.size(); ii++) {
                String para = requestData.libUidList.get(ii);
                if (!para.isEmpty()) {
                    if (libUids.isEmpty()) {
                        libUids = para;
                    } else {
                        libUids = libUids + "," + para;
                    }
                }

                para = requestData.acctList.get(ii);
                if (!para.isEmpty()) {
                    if (accounts.isEmpty()) {
                        accounts = para;
                    } else {
                        accounts = accounts + "," + para;
                    }
                }
            }

            postData = "account=[account]&uid=[uid]&uuid=[uuid]";
            postData = postData.replace("[account]", ContextUtils.urlEncode(accounts));
            // Only the joined account list is URL-encoded; the uid list and the uuid go into the
            // body as given.
            postData = postData.replace("[uid]", libUids);
            postData = postData.replace("[uuid]", requestData.value);
        }

        HeaderRequest headerRequest = new HeaderRequest(url, postData);
        new DeviceManagementTask(context, requestData, listener).execute(headerRequest);
    }

    public DeviceManagementTask(@Nullable BaseActivity<?> context,
                                @NonNull StringApiPara requestData,
                                @Nullable DeviceManagementListener listener) {
        super(context);

        this.requestData = requestData;
        this.listener = listener;
    }

    @Override
    public void prepareConnection(@NonNull HttpURLConnection connection) {
        String value = "";

        // Pairs each library uid with the m2bUm2List entry at the same index, so that list must be
        // at least as long. The prefix matches the one LoginTask strips from Set-Cookie names. For
        // uids ["a", "b"] and values ["t1", "t2"] the header is "2Bum2Tk_a=t1,2Bum2Tk_b=t2"; an
        // empty libUidList sets an empty Cookie header.
        for (int ii = 0; ii < requestData.libUidList.size(); ii++) {
            String item = "2Bum2Tk_" + requestData.libUidList.get(ii) + "=" + requestData.m2bUm2List.get(ii);
            if (!item.isEmpty()) {
                if (value.isEmpty()) {
                    value = item;
                } else {
                    value = value + "," + item;
                }
            }
        }

        connection.setRequestProperty("Cookie", value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onPostExecute(TaskResult result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result.code != 0) {
            // device management request failed
            if (listener != null) {
                listener.onError(-1, result.getMessage());
            }
            return;
        }

        // If the activity is gone, the reply is dropped with no callback, whereas a transport
        // failure above is still reported with code -1.
        BaseActivity<?> context = contextRef.get();
        if (context == null) {
            return;
        }

        CheckResult checkResult = new CheckResult();
        if (!checkResult.fromJsonCont2(result.body)) {
            if (listener != null) {
                listener.onError(checkResult.status, checkResult.message);
            }
            return;
        }

        if (listener != null) {
            listener.onSuccess(checkResult);
        }
    }
}
