/*
 * Cloud-synced reading position record that maps its fields onto the generic preference-store
 * accessors and the page sync payload. Upload goes through createCloudData and needsUpload, which
 * compare with or copy into a PageSyncData. Download goes through fromSelSyncResult, which applies
 * server data only when this record is older. JSON and position-model conversion run the
 * superclass step first and then copy this class's fields through SyncUtil. The accessors cross
 * over: the title is stored in note and the note in label.
 */
package app.sync.model2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json2.Account;
import com.galmebex.readlib.reader.model.PositionAnchorModel;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;
import app.model3.PreferenceStore;
import app.sync.PageSyncData;
import reader.sync.SyncUtil;
import app.util4.StringHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncAnchor extends SyncEntity implements PreferenceStore {
    /**
     * Exposed as the limit and used as the third locator component of the end location.
     */
    public int length;
    /**
     * Holds the title and doubles as the start location.
     */
    @Nullable
    public String note;
    /**
     * Exposed as the score.
     */
    public int offset;
    /**
     * Exposed as the index.
     */
    public int page;

    /**
     * Holds the note text and is also returned as the book content.
     */
    @Nullable
    public String label;

    public SyncAnchor(int type, @Nullable Date date) {
        super(type, date);
    }

    @Override
    @NonNull
    public AbsCloudData createCloudData() {
        PageSyncData pageSyncData = new PageSyncData();
        // The identity, timestamp and deletion flag are set here; SyncUtil then fills in the
        // position fields.
        pageSyncData.sid = this.syncId;
        pageSyncData.modifiedTime = this.mTimeStampMillis;
        pageSyncData.deleted = this.mDisabled;
        SyncUtil.copyToPosition(this, pageSyncData);
        return pageSyncData;
    }

    @Override
    public boolean needsUpload(@NonNull AbsCloudData absCloudData) {
        return SyncUtil.isDifferent(this, (PageSyncData) absCloudData);
    }

    @Override
    @Nullable
    public AbsCloudData fromSelSyncResult(@NonNull Account.Entry readingSettings) throws AbsCloudData.ConvertSyncSelResultException {
        PageSyncData pageSyncData = null;
        // When the local record is as new or newer, nothing is changed and null is returned, so
        // callers can tell no server data was applied.
        if (isOlderThan(readingSettings)) {
            pageSyncData = new PageSyncData();
            pageSyncData.fromSelSyncResult(readingSettings);
            // The base fields are loaded first, then the position, so the position reflects the
            // same server entry.
            fromCloudData(pageSyncData);
            SyncUtil.applyPosition(this, pageSyncData);
        }
        return pageSyncData;
    }

    @Override
    public int getScore() {
        return this.offset;
    }

    @Override
    public int getLimit() {
        return this.length;
    }

    @Override
    public void setTitle(@Nullable String str) {
        this.note = str;
    }

    @Override
    public void setScore(int i) {
        this.offset = i;
    }

    @Override
    public void setNote(@Nullable String str) {
        this.label = str;
    }

    @Override
    public void setLimit(int i) {
        this.length = i;
    }

    @Override
    @Nullable
    public String getNote() {
        return this.label;
    }

    @Override
    public int getIndex() {
        return this.page;
    }

    @Override
    public void setIndex(int i) {
        this.page = i;
    }

    @Override
    @Nullable
    public String getTitle() {
        return this.note;
    }

    @Override
    @NonNull
    public String getEndLocation() {
        // The end locator is built from page, offset and length with a zero fraction. For example,
        // page 3, offset 10 and length 5 pass (3, 10, 5, 0.0).
        return buildLocator(this.page, this.offset, this.length, 0.0d);
    }

    @Override
    @NonNull
    public String getStartLocation() {
        String str = this.note;
        // A missing title becomes an empty string, so callers never receive null.
        return str == null ? "" : str;
    }

    @Override
    public int getPageCount() {
        // EPUB records are placed by chapter, not by a page count.
        return -1;
    }

    @Override
    public int getPageIndex() {
        // -1 here matches the page count above.
        return -1;
    }

    @Override
    @NonNull
    public String getBookContent() {
        String str = this.label;
        return str == null ? "" : str;
    }

    // Object Methods
    //------------------------------------------------------------------------------------------------------------------
    @Override
    @NonNull
    public String toString() {
        // The fields are listed in storage order, with the description of the timestamp inserted
        // after the sync id and a trailing null slot.
        return StringHelper.arrayToString(this.type, this.bookId, this.locId, this.syncId, describeTimestamp(), Integer.valueOf(this.page), this.note, Integer.valueOf(this.offset), Integer.valueOf(this.length), this.label, Boolean.valueOf(this.mDisabled), null);
    }

    // CloudRecord Methods
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void fromJson(@NonNull JSONObject jSONObject) throws JSONException {
        // The base fields must be read before SyncUtil reads the position fields from the same
        // object.
        super.fromJson(jSONObject);
        SyncUtil.readFromJson(this, jSONObject);
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        SyncUtil.writeToJson(this, json);
        return json;
    }

    @Override
    public void fromPositionModel(@NonNull PositionAnchorModel positionAnchorModel) {
        super.fromPositionModel(positionAnchorModel);
        SyncUtil.copyFromPositionAnchor(this, positionAnchorModel);
    }
}
