/*
 * Holds the mode that sendRequest reads to pick the HTTP method: DELETE (0) is the default, and
 * any other value sends PUT.
 */
package app.http;

import android.content.Context;

public class HttpMethodTask<C extends Context> extends HttpRequestTask<C>
{
	public static final int DELETE = 0;

	public int mode;

	public HttpMethodTask(C context) {
		this(context, false, null, DELETE);
	}

	public HttpMethodTask(C c, boolean showProgress, String msg, int mode) {
		super(c, showProgress, msg);
		this.mode = mode;
	}

	@Override
	protected TaskResult doInBackground(RequestParams... params) {
		throw new AbstractMethodError();
	}
}
