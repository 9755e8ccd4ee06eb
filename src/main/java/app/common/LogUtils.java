package app.common;

import android.util.Log;

public final class LogUtils
{
    /**
     * Appends to the caller's builder, so sb keeps message and id afterwards; tag is the log tag.
     */
    public static void logMessage(StringBuilder sb, String message, String id, String tag)
    {
        sb.append(message);
        sb.append(id);
        Log.e(tag, sb.toString());
    }

}
