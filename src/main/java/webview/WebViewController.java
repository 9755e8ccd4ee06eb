/*
 * Adds a RecordInfo object, created fresh for each holder, to the WebView and load latch of
 * WebViewHolder.
 */
package webview;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback.RecordInfo;

public class WebViewController extends WebViewHolder {
    @Nullable
    public RecordInfo controller = new RecordInfo();

    public WebViewController(@NonNull WebView webView) {
        super(webView);
    }
}
