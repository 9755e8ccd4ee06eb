/*
 * Logs an error whose text is message and detail joined with no separator.
 */
package app.books.ui;

import android.util.Log;

public final class LogUtils {

    public static void logError(String message, String detail, String tag) {
        Log.e(tag, message + detail);
    }
}
