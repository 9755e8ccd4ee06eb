/*
 * Adds a NoteInfo object, created fresh for each holder, to the WebView and load latch of
 * WebViewHolder.
 */
package webview;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback.JsInterface;

public class JsBridgeHolder extends WebViewHolder {
    @Nullable
    public JsInterface.NoteInfo bridge = new JsInterface.NoteInfo();

    public JsBridgeHolder(@NonNull WebView webView) {
        super(webView);
    }
}
