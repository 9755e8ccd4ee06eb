/*
 * Sends one HTTP request per task and turns the outcome into a TaskResult. sendRequest checks the
 * argument and parses the URL, then opens an instrumented connection and lets prepareConnection
 * adjust it. It installs the TLS factory, picks the method from the mode and streams an optional
 * UTF-8 body. Finally it reads the response as a string. Failures return a TaskResult with a
 * negative code instead of throwing, and an opened connection is disconnected on every path.
 */
package app.http;

import android.Manifest.permission;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.common.ContextUtils;

public abstract class HttpRequestTask<C extends Context>
	extends ContextTask<C, HttpRequestTask.RequestParams, Void, TaskResult>
{
	public static class RequestParams extends UrlWithBody {
		public RequestParams(@NonNull String url) {
			super(url, null);
		}

		public RequestParams(@NonNull String url, @Nullable String body) {
			super(url, body);
		}
	}

	public HttpRequestTask(@Nullable C context, boolean showProgress, @Nullable String msg) {
		super(context, showProgress, msg);
	}

	@RequiresPermission(permission.ACCESS_NETWORK_STATE)
	public TaskResult sendRequest(RequestParams... params)
	{
		// Exactly one request is required; null, empty or multiple arguments give CALL_ARG_ERR
		// (-1).
		if (params == null || (params.length != 1)) {
			return new TaskResult(TaskResult.CALL_ARG_ERR, "doInBackground(): Argument error.");
		}

		// The URL is stored in the shared field before parsing, so it holds the attempted address
		// even when parsing fails.
		url = params[0].url;
		URL urlA;
		try {
			urlA = new URL(url);
		} catch (MalformedURLException err) {
			return new TaskResult(
				TaskResult.MALFORMED_URL,
				ErrorMessages.concatError("doInBackground(): ", err)
			);
		}

		String httpContents;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(
				urlA.openConnection()
			);

			// The hook runs before the method is set and before any body is written.
			prepareConnection(conn);

			configureSsl(conn);

			String method;
			// Mode DELETE (0) sends DELETE, and any other value sends PUT. The cast requires this
			// task to be an HttpMethodTask; otherwise the ClassCastException is caught below and
			// returned as EXCEPTION.
			switch (((HttpMethodTask<?>)this).mode) {
				case HttpMethodTask.DELETE: method = "DELETE"; break;
				default: method = "PUT"; break;
			}

			conn.setRequestMethod(method);

			if (params[0].body != null) {
				conn.setDoOutput(true);
				// A chunk length of 0 lets the connection use its default chunk size, so the body
				// length need not be known in advance.
				conn.setChunkedStreamingMode(0);
				BufferedOutputStream bufferedOutputStream =
					new BufferedOutputStream(conn.getOutputStream());
				OutputStreamWriter outputStreamWriter =
					new OutputStreamWriter(bufferedOutputStream, "UTF-8");
				outputStreamWriter.write(params[0].body);
				outputStreamWriter.flush();
			}

			// A non-200 status is only logged and reading continues. If getInputStream throws for
			// the error status, the general handler returns EXCEPTION.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("Eric-E", "doInBackground(): conn.getResponseCode() = " +
					conn.getResponseCode());
				Log.e("Eric-E", "doInBackground(): conn.getResponseMessage() = " +
					conn.getResponseMessage());
			}

			httpContents = ContextUtils.inputStreamToString(conn.getInputStream());
		} catch (SocketTimeoutException err) {
			return new TaskResult(
				TaskResult.SOCKET_TIMEOUT,
				ErrorMessages.concatError("doInBackground(): ", err)
			);
		} catch (Exception err) {
			Log.e("Eric-E", "doInBackground(): " + err);
			return new TaskResult(
				TaskResult.EXCEPTION,
				ErrorMessages.concatError("doInBackground(): ", err)
			);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// The optional delay happens only on success, after the connection is closed.
		if (delayMillis > 0) {
			try {
				Thread.sleep(delayMillis);
			} catch (InterruptedException interErr) {
			}
		}

		// The three-argument constructor stores the response text as the body.
		return new TaskResult(TaskResult.OK, null, httpContents);
	}
}
