/*
 * Once the page is ready, runs searchText in the page script for the stored text, capped at
 * resultLimit results. It hands the result to a StringValueCallback.
 */
package app.reader2;

import androidx.annotation.NonNull;

import app.callback.StringValueCallback;
import app.util4.StringHelper;
import app.video.UdnWebView;
import com.galmebex.readlib.reader.epub.EpubBook;

public class SearchObserver extends LoadObserver {
    @NonNull public final String text;
    public final int resultLimit;

    public SearchObserver(
        @NonNull EpubBook _container, @NonNull UdnWebView _webView, int _pageIndex,
        @NonNull String _text, int _resultLimit
    ) {
        super(_container, _webView, _pageIndex);

        text = _text;
        resultLimit = _resultLimit;
    }

    @Override
    public void onBothReady() {
        // escape the text for use inside a single-quoted JS string literal
        final String escaped = text.replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r");
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, it's becomes it\'s, giving searchText(0, 'it\'s',
        // 50); for page 0 and limit 50.
        webView.evaluateJavascript(StringHelper.formatLocale("searchText(%d, '%s', %d);", pageIndex, escaped, resultLimit), new StringValueCallback());
    }
}
