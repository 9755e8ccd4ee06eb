/*
 * Request URL with an optional body; a null body makes sendRequest write no request body.
 */
package app.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UrlWithBody extends RequestUrl
{
	@Nullable
	public final String body;

	public UrlWithBody(@NonNull String url, @Nullable String body) {
		super(url);
		this.body = body;
	}
}
