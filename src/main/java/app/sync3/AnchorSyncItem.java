/*
 * Holds one synced reading position inside a book, located by section, chapter and paragraph
 * index, with optional anchor text, note and sort index. Generic accessors from its parent types
 * map onto these fields: score is the chapter, limit is the paragraph, index is the section and
 * title is the anchor text. SyncUtil copies the position between this item and PageSyncData, JSON
 * and reader anchor models. createCloudData and needsUpload serve the upload side, and
 * fromSelSyncResult applies a server entry only when isOlderThan reports the local copy as older.
 */
package app.sync3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.reader.model.PositionAnchorModel;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.model3.PreferenceStore;
import app.sync.PageSyncData;
import app.json2.Account;
import app.util4.StringHelper;
import reader.sync.SyncUtil;

public class AnchorSyncItem extends BaseSyncItem implements PreferenceStore {

  public int paragraphIndex;
  public int chapterIndex;
  public int sectionIndex;
  public @Nullable String anchorText;
  public @Nullable String noteText;
  public @Nullable Integer sortIndex;

  public AnchorSyncItem(int bookId, @Nullable Date date) {
    super(bookId, date);
  }

  @NonNull
  @Override
  public String getEndLocation() {
    // The end locator is built from section, chapter and paragraph with a 0.0 offset, so two items
    // in the same paragraph give the same locator.
    return buildLocator(
        sectionIndex, chapterIndex, paragraphIndex, 0.0
    );
  }

  @NonNull
  @Override
  public String getBookContent() {
    return noteText != null ? noteText : "";
  }

  @NonNull
  @Override
  public String getStartLocation() {
    // The start location is the anchor text itself, or an empty string when none is set.
    return anchorText != null ? anchorText : "";
  }

  @NonNull
  @Override
  public AbsCloudData createCloudData() {
    // The sync id, timestamp and deleted flag are set here; SyncUtil then copies the position
    // fields onto the same object.
    PageSyncData cloudData = new PageSyncData();
    cloudData.sid = syncId;
    cloudData.modifiedTime = mTimeStampMillis;
    cloudData.deleted = mDisabled;
    SyncUtil.copyToPosition(this, cloudData);
    return cloudData;
  }

  @Override
  public int getPageCount() {
    // EPUB records are placed by chapter, not by a page count.
    return -1;
  }

  @Override
  public int getPageIndex() {
    // Falls back to -1 when no sort index was set.
    return (sortIndex != null) ? sortIndex : -1;
  }

  @Override
  public boolean needsUpload(@NonNull AbsCloudData cloudData) {
    // The cast requires PageSyncData; any other cloud data type throws ClassCastException.
    return SyncUtil.isDifferent(this, (PageSyncData) cloudData);
  }

  @Nullable
  @Override
  public AbsCloudData fromSelSyncResult(@NonNull Account.Entry model) throws
      AbsCloudData.ConvertSyncSelResultException {
    PageSyncData ret = null;
    // Returns null, and changes nothing, when the local item is not older. Otherwise fromCloudData
    // applies the shared fields first, and applyPosition then overwrites the position from the
    // server entry.
    if (isOlderThan(model)) {
      ret = new PageSyncData();
      ret.fromSelSyncResult(model);
      fromCloudData(ret);
      SyncUtil.applyPosition(this, ret);
    }
    return ret;
  }

  @Override
  public int getScore() {
    return chapterIndex;
  }

  @Override
  public int getLimit() {
    return paragraphIndex;
  }

  @Override
  public void setTitle(@Nullable String anchorText) {
    this.anchorText = anchorText;
  }

  @Override
  public void setScore(int chapterIndex) {
    this.chapterIndex = chapterIndex;
  }

  @Override
  public void setNote(@Nullable String note) {
    this.noteText = note;
  }

  @Override
  public void setLimit(int paragraphIndex) {
    this.paragraphIndex = paragraphIndex;
  }

  @Nullable
  @Override
  public String getNote() {
    return noteText;
  }

  @Override
  public int getIndex() {
    return sectionIndex;
  }

  @Override
  public void setIndex(int sectionIndex) {
    this.sectionIndex = sectionIndex;
  }

  @Nullable
  @Override
  public String getTitle() {
    return anchorText;
  }

  @NonNull
  @Override
  public String toString() {
    // The values appear in the order type, book id, sync id, timestamp, section, anchor text,
    // chapter, paragraph, note, disabled flag.
    return StringHelper.arrayToString(
        type, bookId, syncId, describeTimestamp(), sectionIndex, anchorText,
        chapterIndex, paragraphIndex, noteText, mDisabled
    );
  }

  @Override
  public void fromJson(@NonNull JSONObject jo) throws JSONException {
    // The base fields are read first, then SyncUtil reads the position fields from the same
    // object; toJson writes them in the same order.
    super.fromJson(jo);
    SyncUtil.readFromJson(this, jo);
  }

  @NonNull
  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject jo = super.toJson();
    SyncUtil.writeToJson(this, jo);
    return jo;
  }

  @Override
  public void fromPositionModel(@NonNull PositionAnchorModel model) {
    super.fromPositionModel(model);
    SyncUtil.copyFromPositionAnchor(this, model);
  }
}
