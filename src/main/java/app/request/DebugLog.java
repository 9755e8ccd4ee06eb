/*
 * Writes start and middle, joined, as one debug line under tag.
 */
package app.request;

import android.util.Log;

public final class DebugLog {

    public static void log(String start, String middle, String tag) {
        Log.d(tag, start + middle);
    }
}
