/*
 * Request URL paired with one required header value, set once at construction.
 */
package app.http;

import androidx.annotation.NonNull;

public class UrlWithHeader extends RequestUrl
{
	@NonNull
	public final String headerValue;

	public UrlWithHeader(@NonNull String url, @NonNull String headerValue) {
		super(url);
		this.headerValue = headerValue;
	}
}
