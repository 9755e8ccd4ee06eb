/*
 * Forwards WebView console output to logcat with one tag per level; error, warning, tip and log
 * messages are logged and reported as handled.
 */
package app.ui2;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public class ConsoleLogChromeClient extends WebChromeClient {
	@Override
	public boolean onConsoleMessage(ConsoleMessage c) {
		String prefix = "onConsoleMessage(): ";
		switch (c.messageLevel()) {
			case ERROR:
				Log.e("Dev-E", prefix + c.message());
				return true;
			case WARNING:
				Log.w("Dev-W", prefix + c.message());
				return true;
			case TIP:
				Log.d("Dev-D", prefix + c.message());
				return true;
			case LOG:
				Log.i("Dev-I", prefix + c.message());
				return true;
			default:
				// Remaining levels, such as DEBUG, are logged only when the text contains "Dev",
				// and then go to the default handling.
				if (c.message().contains("Dev")) {
					Log.d("Dev-D", prefix + c.messageLevel());
					Log.d("Dev-D", prefix + c.message());
				}
				return super.onConsoleMessage(c);
		}
	}
}
