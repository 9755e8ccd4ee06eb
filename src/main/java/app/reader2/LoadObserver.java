/*
 * Base for observers tied to one WebView page load. Script code calls onLoad and onJsFinished with
 * a token. Once both have arrived with this observer's token, a LoadNotifier runs onBothReady on
 * the UI thread. Subclasses decide in onBothReady what to do with the ready page.
 */
package app.reader2;

import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import app.token.Token;
import app.video.UdnWebView;
import com.galmebex.readlib.reader.epub.EpubBook;

public abstract class LoadObserver {
    public final @NonNull EpubBook container;
    public final @NonNull UdnWebView webView;

    /**
     * A new Token per observer; callbacks carrying another id belong to a different load and are
     * only logged.
     */
    public final @NonNull Token loadToken;
    public boolean loaded;
    public boolean jsFinished;
    public final int pageIndex;

    public LoadObserver(@NonNull EpubBook _container, @NonNull UdnWebView _webView, int _pageIndex) {
        container = _container;
        webView = _webView;
        pageIndex = _pageIndex;
        loadToken = new Token();
    }

    /**
     * Called only by the worker thread of the WebView content.
     */
    @JavascriptInterface
    public void onJsFinished(int token) {
        if(loadToken.id == token) {
            jsFinished = true;
            // Whichever of the two callbacks arrives second posts the notifier; the first one only
            // sets its flag.
            if (loaded) {
                final LoadNotifier r2 = new LoadNotifier(LoadObserver.this);
                container.act.runOnUiThread(r2);
            }
        }
        else {
            Log.e("Eric-E", "" + getClass().getName() + ".onJsFinished(): mLoadToken.id != token");
            Log.e("Eric-E", "" + getClass().getName() + ".onJsFinished(): mLoadToken.id = " + loadToken.id);
            Log.e("Eric-E", "" + getClass().getName() + ".onJsFinished(): token = " + token);
        }
    }

    @JavascriptInterface
    public void onLoad(int token) {
        if(loadToken.id == token) {
            loaded = true;
            // Mirrors onJsFinished: the notifier is posted only when the script has already
            // reported finishing.
            if(jsFinished) {
                final LoadNotifier r = new LoadNotifier(LoadObserver.this);
                container.act.runOnUiThread(r);
            }
        }
        else {
            Log.e("Eric-E", "" + getClass().getName() + ".onLoad(): mLoadToken.id != token");
            Log.e("Eric-E", "" + getClass().getName() + ".onLoad(): mLoadToken.id = " + loadToken.id);
            Log.e("Eric-E", "" + getClass().getName() + ".onLoad(): token = " + token);
        }
    }

    /**
     * Called only by the main thread.
     */
    public abstract @MainThread void onBothReady();
}
