/*
 * Once the page is ready, asks the page script to compute pages by calling calPages with the page
 * index, scroll direction and page count. The script's result is not read.
 */
package app.reader2;

import android.util.Log;

import androidx.annotation.NonNull;

import app.util3.AppContext;
import app.util4.StringHelper;
import app.video.UdnWebView;
import com.galmebex.readlib.reader.epub.EpubBook;

public class PageCountObserver extends LoadObserver {
    public final int pageCount;

    public PageCountObserver(
        @NonNull EpubBook _container, @NonNull UdnWebView _webView, int _pageIndex, int _pageCount
    ) {
        super(_container, _webView, _pageIndex);
        pageCount = _pageCount;
    }

    @Override
    public void onBothReady() {
        final String DIRECTION = prvDecideDirection();
        // Example: pageIndex 2, horizontal mode and pageCount 10 give calPages(2, 'horizontal',
        // 10).
        final String script = StringHelper.formatLocale("calPages(%d, '%s', %d)", pageIndex, DIRECTION, pageCount);
        webView.evaluateJavascript(script, null);
    }

    @NonNull
    private static String prvDecideDirection() {
        final AppContext app = AppContext.instance;
        // Without an AppContext instance, horizontal is assumed.
        if (app == null) {
            Log.d("Eric-D", "prvDecideDirection(): app == null");
            return "horizontal";
        }
        return app.isEpubScrollHorizontal() ? "horizontal" : "vertical";
    }
}
