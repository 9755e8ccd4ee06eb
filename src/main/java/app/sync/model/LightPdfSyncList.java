/*
 * Sync list built with bookId and 1 whose two factory methods both throw. It therefore cannot make
 * copies of itself or new elements.
 */
package app.sync.model;

import androidx.annotation.NonNull;

import app.net.json.JsonEntity;
import app.sync3.BaseSyncList;
import com.galmebex.readlib.v3.sync.model.base.AbsSyncList;

public class LightPdfSyncList extends BaseSyncList {

    public LightPdfSyncList(int bookId) {
        super(bookId, 1);
    }

    // SyncList.

    @NonNull
    @Override
    public AbsSyncList newInstance () {
        // Any call to either factory throws IllegalAccessError. Code that fills or copies lists
        // through these methods fails for this type.
        throw new IllegalAccessError("SyncLightPdfList: Not supported.");
    }

    @NonNull
    @Override
    public JsonEntity createElement() {
        throw new IllegalAccessError("SyncLightPdfList: Not supported.");
    }

}
