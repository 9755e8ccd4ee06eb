/*
 * Sends one POST whose body is the request's headerValue written as UTF-8, and returns the
 * response body in a TaskResult with code 0, or a negative code on failure. Setup matches the GET
 * task. onConnected then sees the connection after the status is read and before the body is
 * consumed, and the connection is disconnected in the finally block once opened.
 */
package network;

import android.util.Log;

import androidx.annotation.Nullable;

import app.common.ContextUtils;
import app.http.ContextTask;
import app.http.HeaderTask;
import app.http.TaskResult;
import base.LocaleActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpPostTask<A extends LocaleActivity> extends HeaderTask<A> {
    public HttpPostTask(@Nullable A activity) {
        super(activity);
    }

    public HttpPostTask(@Nullable A activity, boolean useProgressBar, @Nullable String title) {
        super(activity, useProgressBar, title);
    }

    @Override
    public TaskResult doInBackground(HeaderRequest[] args) {
        URL url;
        HttpURLConnection conn = null;
        TaskResult ret = null;
        String cRet = null;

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
            prepareConnection(conn);
            ContextTask.configureSsl(conn);
            // setDoOutput must be set before getOutputStream; a chunk length of 0 lets the library
            // pick its default chunk size, so the body length need not be known up front.
            conn.setDoOutput(true);
            conn.setChunkedStreamingMode(0);
            BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
            OutputStreamWriter wr = new OutputStreamWriter(out, "UTF-8");
            wr.write(args[0].headerValue);
            wr.flush();
            // Closing the writer also closes the output stream, which completes the request body
            // before getResponseCode waits for the reply.
            wr.close();
            int retCode = conn.getResponseCode();
            if (retCode != HttpURLConnection.HTTP_OK) {
                Log.e("Milo-E", getClass().getSimpleName() + ".doInBackground(): retCode = " + retCode);
                Log.e("Milo-E", getClass().getSimpleName() + ".doInBackground():  conn.getResponseMessage() = " + conn.getResponseMessage());
            }
            onConnected(conn);
            cRet = ContextUtils.inputStreamToString(conn.getInputStream());
        } catch (SocketTimeoutException e) {
            return new TaskResult(-3, "doInBackground(): " + e);
        } catch (Exception e) {
            Log.e("Milo-E", getClass().getSimpleName() + ".doInBackground(): " + e);
            return new TaskResult(Integer.MIN_VALUE, "doInBackground(): " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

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
