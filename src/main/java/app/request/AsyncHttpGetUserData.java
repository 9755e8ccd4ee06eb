/*
 * Fetches user data across several libraries in one request and returns it as LibraryData, with
 * each entry tagged with its account. start validates the ApiPara first and then hits a fixed URL.
 * prepareConnection builds one Cookie header from the parallel lists in that ApiPara.
 * onPostExecute parses the body, then matches each booking and lend entry to an account by library
 * uid through those same lists, so the lists must stay index-aligned from start to result.
 */
package app.request;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.HttpURLConnection;
import java.util.concurrent.Executor;

import app.api2.ApiPara;
import base.BaseActivity;
import app.http.SimpleTask;
import app.http.TaskResult;
import app.library2.LibraryData;
import network.HttpGetTask;

public class AsyncHttpGetUserData extends HttpGetTask<BaseActivity<?>> {

    /**
     * libUidList, acctList and m2bUm2List are read by the same index i, so entry i of each list
     * must belong to the same library.
     */
    @NonNull public final ApiPara para;
    public final boolean debug;
    @Nullable public final Callback callback;

    public AsyncHttpGetUserData(@Nullable BaseActivity<?> context,
                                @NonNull ApiPara para,
                                boolean debug,
                                @Nullable Callback callback) {
        super(context);
        this.para = para;
        this.debug = debug;
        this.callback = callback;
    }

    /**
     * If para.check throws IllegalArgumentException, the error is logged and the method returns
     * before any task exists, so the callback is never called.
     */
    public static void start(@Nullable BaseActivity<?> context,
                             @NonNull ApiPara para,
                             boolean debug,
                             @Nullable Callback callback,
                             @Nullable Executor executor) {
        try {
            para.check();
        } catch (IllegalArgumentException e) {
            Log.e("Dev-E" , "AsyncHttpGetUserData.start(): e = " + e);
            return;
        }

        // The URL names no library or user; which libraries are queried comes only from the cookie
        // set in prepareConnection.
        String url = "https://library.example/libService/M/getUserData";
        if (debug) Log.d("Dev-D", "AsyncHttpGetUserData.start(): URL = " + url);

        AsyncHttpGetUserData task = new AsyncHttpGetUserData(context, para, debug, callback);
        task.delayMillis = 0L;
        if (executor != null) {
            task.executeOnExecutor(executor, new SimpleTask.UrlOnlyRequest(url));
        }
        else {
            task.execute(new SimpleTask.UrlOnlyRequest(url));
        }
    }

    @Override
    public void prepareConnection(@NonNull HttpURLConnection con) {

        // Lists ["a","b"] with tokens ["x","y"] give "2Bum2Tk_a=x,2Bum2Tk_b=y"; an empty
        // libUidList sends an empty Cookie header.
        String cookieStg = "";
        for (int i=0; i < para.libUidList.size(); i++) {

            // one "2Bum2Tk_<libUid>=<token>" cookie per library, joined with ","
            String tmpCookie = "2Bum2Tk_" + para.libUidList.get(i);
            if (debug) Log.d("Dev-D", "AsyncHttpGetUserData.prtBeforeConnect(): key = " + tmpCookie);
            if (debug) Log.d("Dev-D", "AsyncHttpGetUserData.prtBeforeConnect(): mPara.getLibUidList.get(i) = " + para.libUidList.get(i));
            // acctList is read by index only in this debug log, so when debug is on it must be at
            // least as long as libUidList.
            if (debug) Log.d("Dev-D", "AsyncHttpGetUserData.prtBeforeConnect(): mPara.getAcctList.get(i) = " + para.acctList.get(i));
            // The token value is kept out of the log and shown only as <hidden>.
            if (debug) Log.d("Dev-D", "AsyncHttpGetUserData.prtBeforeConnect(): mPara.get2bUm2List.get(i) = <hidden>");

            tmpCookie += "=" + para.m2bUm2List.get(i);
            if (! tmpCookie.isEmpty()) {
                if (cookieStg.isEmpty()) {
                    cookieStg = tmpCookie;
                }
                else {
                    cookieStg += "," + tmpCookie;
                }
            }
        }

        // This replaces any Cookie header already on the connection, and the value is always set,
        // even when it is empty.
        con.setRequestProperty("Cookie", cookieStg);
    }

    @Override
    public void onPostExecute(TaskResult result) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (debug) {
            Log.d("Dev-D", "AsyncHttpGetUserData.onPostExecute(): result.getStatus() = " + result.code);
            Log.d("Dev-D", "AsyncHttpGetUserData.onPostExecute(): result.getErrMsg() = " + result.message);
            Log.d("Dev-D", "AsyncHttpGetUserData.onPostExecute(): result.getCont() = " + result.body);

        }
        // Transport failures report status -1 and skip all parsing and account matching.
        if (result.code != 0) {
            if (callback != null) {
                callback.onError(-1, result.getMessage());
            }
            return;
        }

        // With no context left, the method returns silently and neither callback is called.
        BaseActivity<?> context = contextRef.get();
        if (context != null) {
            LibraryData ret = new LibraryData();
            // On parse failure, the status and message come from ret, not from the transport
            // result.
            if (!ret.fromJsonCont2(result.body)) {
                if (callback != null) {
                    callback.onError(ret.status, ret.message);
                }
                return;
            }

            ret.lends.size();
            // fill in the account of each entry from the library uid it belongs to
            for (LibraryData.BookingEntry eachBook : (java.util.List<LibraryData.BookingEntry>) (java.util.List) ret.bookings) {
                // Bookings match on libUid, while lends below match on uid; an index below zero
                // leaves that entry's acct unchanged.
                int idx = para.libUidList.findIndex(eachBook.libUid);
                if (0 <= idx) {
                    eachBook.acct = para.acctList.get(idx);
                }
            }
            for (LibraryData.LendEntry eachBook : (java.util.List<LibraryData.LendEntry>) (java.util.List) ret.lends) {
                int idx = para.libUidList.findIndex(eachBook.uid);
                if (0 <= idx) {
                    eachBook.acct = para.acctList.get(idx);
                }
            }

            // The dump runs after the accounts are filled in, so the logged data matches what
            // onSuccess receives.
            if (debug) ret.dump("AsyncHttpGetUserData.onPostExecute()");
            if (callback != null) {
                callback.onSuccess(ret);
            }
        }
    }

    public interface Callback {
        void onSuccess(@NonNull LibraryData ret);
        void onError(int status, @NonNull String errMsg);
    }
}
