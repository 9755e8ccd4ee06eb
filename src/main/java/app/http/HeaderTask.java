/*
 * Task type whose single request carries a URL plus one header value. The base doInBackground
 * throws AbstractMethodError, so a subclass must override it. The one-argument constructor turns
 * the progress dialog off.
 */
package app.http;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class HeaderTask<C extends Context> extends ContextTask<C, HeaderTask.HeaderRequest, Void, TaskResult>
{
	public static class HeaderRequest extends UrlWithHeader {
		public HeaderRequest(@NonNull String url, @NonNull String headerValue) {
			super(url, headerValue);
		}
	}

	public HeaderTask(@Nullable C context) {
		super(context, false, null);
	}

	public HeaderTask(@Nullable C context, boolean showProgress, @Nullable String msg) {
		super(context, showProgress, msg);
	}

	@Override
	protected TaskResult doInBackground(HeaderRequest... requests) {
		throw new AbstractMethodError();
	}
}
