package app.sync.model2;

import androidx.annotation.NonNull;

import com.galmebex.readlib.v3.sync.model.base.AbsSyncList;

import app.net.json.JsonEntity;
import app.sync3.BaseSyncList;

/**
 * Sync list of type 2 that can be constructed but cannot create elements or copies of itself. Both
 * factory methods throw IllegalAccessError, so any code path that asks this list for a new element
 * or a new instance fails immediately.
 */
public class SyncLinePdfList extends BaseSyncList {
    public SyncLinePdfList(int i) {
        super(i, 2);
    }

    @Override
    @NonNull
    public JsonEntity createElement() {
        throw new IllegalAccessError("SyncLinePdfList: Not supported.");
    }

    @Override
    @NonNull
    public AbsSyncList newInstance() {
        throw new IllegalAccessError("SyncLinePdfList: Not supported.");
    }
}
