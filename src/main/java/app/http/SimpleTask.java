/*
 * Task type whose request holds only a URL and shows no progress dialog. Its doInBackground throws
 * AbstractMethodError, so a subclass must supply the work.
 */
package app.http;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SimpleTask<C extends Context> extends ContextTask<C, SimpleTask.UrlOnlyRequest, Void, TaskResult>
{
	public static class UrlOnlyRequest extends RequestUrl {
		public UrlOnlyRequest(@NonNull String url) {
			super(url);
		}
	}

	public SimpleTask(@Nullable C context) {
		super(context, false, null);
	}

	@Override
	protected TaskResult doInBackground(UrlOnlyRequest... requests) {
		throw new AbstractMethodError();
	}
}
