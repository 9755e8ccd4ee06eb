/*
 * Logs s at error level under tag, then returns a new builder holding c.
 */
package app.util2;

import android.util.Log;

public final class LogUtil {

    public static StringBuilder logAndAppend(String tag, String s, String c) {
        Log.e(tag, s);
        return new StringBuilder().append(c);
    }

}
