/*
 * Logs a short error under one tag and the joined details under another.
 */
package app.login;

import android.util.Log;

public final class LogHelper {

    public static void logError(String tag, String simple, String detail1, String detail2, String detailTag)
    {
        // 個別 Log
        Log.e(tag, simple);
        Log.e(detailTag, detail1 + detail2);
    }

}
