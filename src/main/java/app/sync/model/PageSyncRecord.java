/*
 * Holds one page mark for a book: a chapter index, start and end offsets, and an optional title
 * and note. The record moves between local storage, JSON and the cloud. Upload builds a
 * PageSyncData from the sync metadata plus the position fields. Download overwrites this record
 * only when the incoming entry is newer. Conversions let the base class handle the shared fields
 * first, then SyncUtil the page mark fields.
 */
package app.sync.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json2.Account;
import app.model3.PreferenceStore;
import app.sync.PageSyncData;
import app.util4.StringHelper;
import com.galmebex.readlib.reader.model.PositionAnchorModel;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;
import reader.sync.SyncUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronized page mark record holding a chapter position range with an optional title and note.
 */
public class PageSyncRecord extends AbsPositionSyncData
        implements PreferenceStore {

    /**
     * Chapter index.
     */
    public int chapter;

    /**
     * User-defined title.
     */
    @Nullable
    public String text;

    /**
     * Starting position.
     */
    public int startOffset;

    /**
     * Ending position.
     */
    public int endOffset;

    /**
     * User-defined annotation.
     */
    @Nullable
    public String note;

    // Ctor.

    public PageSyncRecord(int bookId, @Nullable Date date) {
        super(bookId, date);
    }

    // Position transform.

    @NonNull
    @Override
    public String getEndLocation() {
        // The locator is made from the chapter and both offsets, with a fixed 0.0 as the last
        // argument.
        return buildLocator(chapter, startOffset, endOffset, 0.0);
    }

    @Override
    public int getPageCount() {
        // EPUB records are placed by chapter, not by a page count.
        return -1;
    }

    @Override
    public int getPageIndex() {
        // Like getPageCount, this returns -1, so the record has no page index.
        return -1;
    }

    // Sync upload.

    @NonNull
    @Override
    public String getBookContent() {
        // A null note is uploaded as an empty string, never as null.
        return (this.note == null)? "" : this.note;
    }

    @NonNull
    @Override
    public String getStartLocation() {
        // The start location sent upstream is the title, with null mapped to an empty string.
        return (this.text == null)? "" : this.text;
    }

    @NonNull
    @Override
    public AbsCloudData createCloudData() {
        PageSyncData data = new PageSyncData();

        // The sync id, modification time and disabled flag, which becomes deleted, are copied
        // first; SyncUtil then adds the position fields.
        data.sid = this.syncId;
        data.modifiedTime = this.mTimeStampMillis;
        data.deleted = this.mDisabled;
        SyncUtil.copyToPosition(this, data);
        return data;
    }

    // Sync download.

    @Override
    public boolean needsUpload(@NonNull AbsCloudData newData) {
        // The upload decision is left to SyncUtil's comparison of this record with the new cloud
        // data.
        return SyncUtil.isDifferent(this, (PageSyncData) newData);
    }

    @Nullable
    @Override
    public AbsCloudData fromSelSyncResult(@NonNull Account.Entry objResult)
            throws AbsCloudData.ConvertSyncSelResultException {
        // If this record is not older than the result, the local copy is kept and null tells the
        // caller there is nothing to apply.
        if (!this.isOlderThan(objResult))
            return null;

        // Update cloud data.
        PageSyncData newData = new PageSyncData();
        newData.fromSelSyncResult(objResult);
        // Update sync record.
        this.fromCloudData(newData);
        // The base sync fields are applied first, then the position fields, so both come from the
        // same downloaded data.
        SyncUtil.applyPosition(this, newData);
        return newData;
    }

    // JsonEntity.

    @Override
    public void fromJson(@NonNull JSONObject json) throws JSONException {
        super.fromJson(json);
        // The base fields are read before the page mark fields, the same order toJson writes them.
        SyncUtil.readFromJson(this, json);
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject  json;

        json = super.toJson();
        SyncUtil.writeToJson(this, json);
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        // The fixed order is type, book id, location id, sync id, timestamp, chapter, title,
        // offsets, note and disabled flag.
        return StringHelper.arrayToString(new Object[] {
                this.type, this.bookId, this.locId, this.syncId, describeTimestamp(),
                this.chapter,
                this.text,
                this.startOffset, this.endOffset,
                this.note,
                this.mDisabled,
                null
        });
    }

    // Position model.

    @Override
    public void fromPositionModel(@NonNull PositionAnchorModel position) {
        super.fromPositionModel(position);
        // The base class takes the shared anchor data first; SyncUtil then copies the page mark
        // position.
        SyncUtil.copyFromPositionAnchor(this, position);
    }

    // Position storable.

    @Override
    public int getIndex() {
        // The PreferenceStore accessors map index to chapter, score to startOffset, limit to
        // endOffset, and title to text. Generic storage code reads and writes these fields through
        // them.
        return chapter;
    }

    @Override
    public void setIndex(int index) {
        chapter = index;
    }

    @Override
    public int getScore() {
        return startOffset;
    }

    @Override
    public void setScore(int score) {
        startOffset = score;
    }

    @Override
    public int getLimit() {
        return endOffset;
    }

    @Override
    public void setLimit(int limit) {
        endOffset = limit;
    }

    @Override
    @Nullable
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(@Nullable String note) {
        // The note and title setters accept null; upload then sends them as empty strings.
        this.note = note;
    }

    @Override
    @Nullable
    public String getTitle() {
        return text;
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.text = title;
    }

}
