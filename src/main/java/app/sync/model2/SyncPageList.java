package app.sync.model2;

import androidx.annotation.NonNull;

import com.galmebex.readlib.v3.sync.model.base.AbsSyncList;

import app.net.json.JsonEntity;
import app.sync.PageSyncData;
import app.sync3.BaseSyncList;

/**
 * Sync list of type 2 whose elements are SyncAnchor records built with this list's sync type and
 * no date.
 */
public class SyncPageList extends BaseSyncList<SyncAnchor, PageSyncData> {
    public SyncPageList(int i) {
        super(i, 2);
    }

    @Override
    @NonNull
    public SyncAnchor createElement() {
        return new SyncAnchor(this.mSyncType, null);
    }

    @Override
    @NonNull
    public AbsSyncList<SyncAnchor, PageSyncData> newInstance() {
        // The cast goes through the raw type because the constructor yields the untyped list
        // class.
        return (AbsSyncList<SyncAnchor, PageSyncData>) (AbsSyncList) new SyncPageList(this.mSyncType);
    }

    @Override
    public void refine() {
        // The superclass refinement runs first, so the start/end position check works on the
        // already refined entries.
        super.refine();
        prtRefineCheckStartEndPos();
    }
}
