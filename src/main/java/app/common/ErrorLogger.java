/*
 * Logs the message followed by the exception's toString at error level under the given tag.
 */
package app.common;

import android.util.Log;

public final class ErrorLogger
{
    public static void logWithException(String message, Exception e, String tag)
    {
        final String logMessage = message + e;
        Log.e(tag, logMessage);
    }
}
