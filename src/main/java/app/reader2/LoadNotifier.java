/*
 * Runnable posted to the UI thread that marks the observer's WebView as loading and then calls the
 * observer's onBothReady.
 */
package app.reader2;

public class LoadNotifier implements Runnable {
    public final LoadObserver observer;
    public LoadNotifier(LoadObserver _observer) {
        observer = _observer;
    }

    @Override
    public void run() {
        observer.webView.loading = true;
        observer.onBothReady();
    }
}
