/*
 * Runnable that destroys the given WebView when run, so the destroy call can be posted like any
 * task.
 */
package app.webview;

import android.webkit.WebView;

public final class WebViewDestroyer implements Runnable {

    public final WebView webView;

    public WebViewDestroyer(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.destroy();
    }

}
