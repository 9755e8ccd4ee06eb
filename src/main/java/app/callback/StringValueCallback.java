/*
 * Receives a WebView value, casts it to String and discards it.
 */
package app.callback;

import android.webkit.ValueCallback;

public class StringValueCallback implements ValueCallback {
    // 不處理回傳值
    @Override
    public void onReceiveValue(Object o) {
        String s = (String) o;
    }
}
