package app.sync.model3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;
import com.galmebex.readlib.v3.sync.model.base.AbsSyncItem;

import java.util.Date;

/**
 * 筆記同步項目的抽象類別。
 *
 * @see AbsSyncItem
 */
public abstract class SyncItem<D extends AbsCloudData>
        extends AbsSyncItem<D> {

    /**
     * Every note item passes "n" as the fixed second argument of AbsSyncItem.
     */
    public SyncItem(int type, @Nullable Date timestamp) {
        super(type, "n", timestamp);
    }

    /**
     * 顯示用字串。
     */
    @NonNull
    public abstract String describe();

    /** The note text the reader wrote. */
    @Nullable
    public abstract String getContent();

    /** The one-based page the note is on. */
    public abstract int getPageNumber();
}
