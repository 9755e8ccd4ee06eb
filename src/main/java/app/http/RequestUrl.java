/*
 * Immutable holder for a request URL and the base of the request types.
 */
package app.http;

import androidx.annotation.NonNull;

public class RequestUrl
{
	@NonNull
	public final String url;

	public RequestUrl(@NonNull String url) {
		this.url = url;
	}
}
