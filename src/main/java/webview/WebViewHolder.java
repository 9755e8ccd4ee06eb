/*
 * Holds a WebView together with a one-count latch, so a single countDown releases every thread
 * waiting in await on it.
 */
package webview;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;

public class WebViewHolder {
    @NonNull
    public final WebView webView;

    @NonNull
    public final CountDownLatch loadLatch = new CountDownLatch(1);

    public WebViewHolder(@NonNull final WebView webView) {
        this.webView = webView;
    }
}
