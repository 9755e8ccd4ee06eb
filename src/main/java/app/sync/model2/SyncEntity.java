/*
 * Common base for sync records: every subclass passes its type and date to the cloud record
 * constructor together with the fixed "l" argument.
 */
package app.sync.model2;

import androidx.annotation.Nullable;

import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;

import java.util.Date;

import app.sync2.CloudRecord;

public abstract class SyncEntity<D extends AbsCloudData> extends CloudRecord<D> {
    public SyncEntity(int i, @Nullable Date date) {
        super(i, "l", date);
    }
}
