/*
 * Sync list of page mark records for one book. It makes empty copies of itself and blank records,
 * and adds a start/end position check to the base refinement.
 */
package app.sync.model;

import androidx.annotation.NonNull;

import app.net.json.JsonEntity;
import app.sync.PageSyncData;
import app.sync3.BaseSyncList;
import com.galmebex.readlib.v3.sync.model.base.AbsSyncList;

/**
 * Sync list of page mark records.
 */
public class PageSyncList extends BaseSyncList<PageSyncRecord, PageSyncData>  {

    public PageSyncList(int bookId) {
        super(bookId, 1);
    }

    // SyncList.

    @SuppressWarnings({"unchecked", "rawtypes"})
    @NonNull
    @Override
    public AbsSyncList<PageSyncRecord, PageSyncData> newInstance() {
        // The cast goes through the raw type to fit the declared generic return type. The copy is
        // built from this list's mSyncType.
        return (AbsSyncList<PageSyncRecord, PageSyncData>) (AbsSyncList) new PageSyncList(this.mSyncType);
    }

    @NonNull
    @Override
    public PageSyncRecord createElement() {
        // The new record has a null date.
        return new PageSyncRecord(this.mSyncType, null);
    }

    @Override
    public void refine() {
        super.refine();
        // The position check runs after the base refinement, so it works on the already refined
        // list.
        prtRefineCheckStartEndPos();
    }

}
