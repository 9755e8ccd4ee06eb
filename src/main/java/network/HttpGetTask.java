/*
 * Fetches one URL with HTTP GET and returns its body in a TaskResult with code 0, or a negative
 * code with the exception text on failure. The connection is traced, set up by prepareConnection
 * and configureSsl, may be replaced once for a redirect, and is disconnected in the finally block
 * once opened.
 */
package network;

import android.util.Log;

import androidx.annotation.Nullable;

import app.common.ContextUtils;
import app.http.ContextTask;
import app.http.SimpleTask;
import app.http.TaskResult;
import base.LocaleActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpGetTask<A extends LocaleActivity> extends SimpleTask<A> {
    public HttpGetTask(@Nullable A activity) {
        super(activity);
    }

    @Override
    public TaskResult doInBackground(UrlOnlyRequest[] args) {
        URL url;
        HttpURLConnection conn = null;
        TaskResult ret = null;
        String cRet = null;

        // Exactly one request is accepted; null or any other count returns -1 before any network
        // work.
        if ((args == null) || (args.length != 1)) {
            return new TaskResult(-1, "doInBackground(): Argument error.");
        }
        this.url = args[0].url;
        try {
            url = new URL(this.url);
        } catch (MalformedURLException e) {
            return new TaskResult(-2, "doInBackground(): " + e);
        }
        try {
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Setup must come before getHeaderField, because reading a header opens the connection
            // and its settings are fixed from then on.
            prepareConnection(conn);
            ContextTask.configureSsl(conn);
            String redirectUrl = conn.getHeaderField("Location");
            // The Location is followed only with a 3xx status, so 302 follows while 201 with a
            // Location does not.
            if (redirectUrl != null && conn.getResponseCode() / 100 == 3) {
                Log.i("Milo-I", getClass().getSimpleName() + ".doInBackground(): redirect = " + redirectUrl);
                // Only one Location hop is followed by hand; the new connection gets
                // prepareConnection and SSL setup too.
                conn.disconnect();
                url = new URL(redirectUrl);
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                prepareConnection(conn);
                ContextTask.configureSsl(conn);
                conn.connect();
            }
            int retCode = conn.getResponseCode();
            // A non-200 status is only logged; for 400 and above getInputStream throws, which ends
            // in the catch-all with Integer.MIN_VALUE.
            if (retCode != HttpURLConnection.HTTP_OK) {
                Log.e("Milo-E", getClass().getSimpleName() + ".doInBackground(): retCode = " + retCode);
                Log.e("Milo-E", getClass().getSimpleName() + ".doInBackground():  conn.getResponseMessage() = " + conn.getResponseMessage());
            }
            cRet = ContextUtils.inputStreamToString(conn.getInputStream());
        } catch (ConnectException e) {
            return new TaskResult(-5, "doInBackground(): " + e);
        } catch (SocketTimeoutException e) {
            return new TaskResult(-3, "doInBackground(): " + e);
        } catch (UnknownHostException e) {
            return new TaskResult(-4, "doInBackground(): " + e);
        } catch (Exception e) {
            Log.e("Milo-E", getClass().getSimpleName() + ".doInBackground(): " + e);
            return new TaskResult(Integer.MIN_VALUE, "doInBackground(): " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // The pause runs only after a successful read; an interrupt ends it early and the body is
        // still returned.
        if (delayMillis > 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException ignored) {
            }
        }

        ret = new TaskResult(0, null, cRet);
        return ret;
    }
}
