package app.sync2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;
import com.galmebex.readlib.v3.sync.model.base.AbsSyncItem;

import java.util.Date;

public abstract class CloudRecord <D extends AbsCloudData> extends AbsSyncItem<D> {

    public CloudRecord (final int type, @NonNull final String bookId, @Nullable final Date date) {
        super(type, bookId, date);
    }

    /**
     * Cloud records carry no user content. The empty string keeps the non-null contract.
     */
    @Override @NonNull
    public String getUserContent() { return ""; }
}
