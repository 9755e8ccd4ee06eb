/*
 * Base for AsyncTask subclasses that hold their Context only through a WeakReference, so a running
 * task does not keep that context alive. onPreExecute runs on the UI thread before doInBackground.
 * When showProgress is set and the context still exists, it shows a ProgressDialog, and
 * onCancelled dismisses that dialog. prepareConnection and onConnected are empty hooks for
 * subclasses. configureSsl is a shared helper for connections. url and delayMillis are public
 * state that subclasses set and read.
 */
package app.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.common.ContextUtils;

public abstract class ContextTask<C extends Context, Params, Progress, Result>
	extends AsyncTask<Params, Progress, Result>
{
	@NonNull
	public final WeakReference<C> contextRef;

	public final boolean showProgress;
	public final @Nullable String message;

	@Nullable
	public ProgressDialog progressDialog;

	@NonNull
	public String url = "not_set";
	public long delayMillis = 0;

	public ContextTask(@Nullable C context, boolean showProgress, @Nullable String message) {
		contextRef = new WeakReference<>(context);
		this.showProgress = showProgress;
		this.message = message;
	}

	public void onConnected(@NonNull HttpURLConnection conn) {
	}

	public void prepareConnection(@NonNull HttpURLConnection conn) {
	}

	public static void configureSsl(@NonNull HttpURLConnection conn)
		throws KeyManagementException, NoSuchAlgorithmException
	{
		// Plain HTTP connections are left unchanged; only HTTPS connections get the socket
		// factory.
		if (conn instanceof HttpsURLConnection) {
			SSLSocketFactory sslSocketFactory =
				ContextUtils.createTlsSocketFactory(false);
			((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
		}
	}

	@CallSuper
	@Override
	public void onCancelled(Result result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@CallSuper
	@Override
	public void onPreExecute() {
		if (showProgress) {
			C c = contextRef.get();
			if (c != null) {
				progressDialog = new ProgressDialog(c);
				if (message != null) {
					progressDialog.setMessage(message);
				}
				progressDialog.show();
			} else {
				Log.e("Eric-E", "onPreExecute(): mShowProg && (c == null)");
			}
		}
	}
}
