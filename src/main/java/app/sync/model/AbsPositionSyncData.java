package app.sync.model;

import androidx.annotation.Nullable;

import app.sync2.CloudRecord;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;

import java.util.Date;

/**
 * Base cloud record for position data, stored under type "p".
 */
public abstract class AbsPositionSyncData<D extends AbsCloudData> extends CloudRecord<D> {

    public AbsPositionSyncData(int bookId, @Nullable Date date) {
        // Every position record uses type "p". Subclasses supply only the book id and date.
        super(bookId, "p", date);
    }

}
