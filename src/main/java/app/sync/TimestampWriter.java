/*
 * Stores the timestamp field in the app's preferences under a per-book key that
 * SyncUtil.buildSyncKey builds from the book id and "updateTimestamp".
 */
package app.sync;

import androidx.annotation.NonNull;

import app.util3.AppContext;

import reader.sync.SyncUtil;

public class TimestampWriter {
    public long timestamp;

    public void saveTimestamp(@NonNull AppContext appContext, @NonNull String bookId) {
        String key = SyncUtil.buildSyncKey(bookId, "updateTimestamp");
        long lastUpdatedTimestamp = this.timestamp;
        appContext.getPrefs().edit().putLong(key, lastUpdatedTimestamp).commit();
    }
}
