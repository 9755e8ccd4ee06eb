/*
 * Represents one EPUB note as a sync item holding a chapter index, anchor text, start and end
 * offsets, a title and the note text. createCloudData, needsUpload and fromSelSyncResult convert
 * between these fields and EpubNoteData, with SyncUtil handling the position fields. fromJson,
 * toJson and fromPositionModel do the same for JSON and a PositionAnchorModel, with the note text
 * under "userCont". The PreferenceStore accessors expose the same fields under other names, so
 * getTitle reads anchorText and getNote reads title.
 */
package app.sync.model3;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json2.Account;
import app.model3.PreferenceStore;
import java.util.Objects;
import app.sync.PageSyncData;
import app.util4.StringHelper;

import com.galmebex.readlib.reader.model.PositionAnchorModel;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import reader.sync.SyncUtil;

/**
 * EPUB 筆記。
 */
public class EpubNote extends SyncItem implements PreferenceStore {
    public int chapterIndex;
    @Nullable
    public String anchorText;
    public int startOffset;
    public int endOffset;
    @Nullable
    public String title;
    @Nullable
    public String userContent;
    @Nullable
    public String bookId2;

    @NonNull
    @Override
    public String getEndLocation() {
        // The end location is built from chapter index and both offsets, while the start location
        // is just the anchor text.
        return buildLocator(chapterIndex, startOffset, endOffset, 0d);
    }

    @NonNull
    @Override
    public String getStartLocation() {
        // Null anchor text becomes an empty string so callers always get a non-null location.
        return anchorText == null ? "" : anchorText;
    }

    @NonNull
    @Override
    public String getUserContent() {
        return userContent == null ? "" : userContent;
    }

    @NonNull
    @Override
    public AbsCloudData createCloudData() {
        EpubNoteData data = new EpubNoteData();

        // step.1
        data.sid = this.syncId;
        // Base sync fields are copied first, then SyncUtil copies the position; null note text is
        // sent as an empty string.
        data.modifiedTime = this.mTimeStampMillis;
        data.deleted = this.mDisabled;

        // step.2
        SyncUtil.copyToPosition(this, data);
        data.content = userContent == null ? "" : userContent;

        return data;
    }

    /**
     * 是否需要上傳。
     */
    @Override
    public boolean needsUpload(@NonNull AbsCloudData absCloudData) {
        EpubNoteData data = (EpubNoteData) absCloudData;

        // Upload is needed when SyncUtil reports a position difference, or when positions match
        // but the text differs; a null local text against an empty remote content counts as a
        // change.
        if (!SyncUtil.isDifferent(this, data)) {
            if (Objects.equals(this.userContent, data.content)) {
                return false;
            }
            Log.i("Dev-I", "SyncNoteEpub.prtNeedUploadCheckValueChanged(): userCont - sid <" + data.sid + ">");
        }
        return true;
    }

    /**
     * Adds the note text, empty by default, to the fields of PageSyncData.
     */
    public static class EpubNoteData
            extends PageSyncData {
        @NonNull
        public String content = "";
    }

    /**
     * 視情況更新。
     *
     * @return 若不需更新則為 null。
     */
    @Nullable
    @Override
    public AbsCloudData fromSelSyncResult(@NonNull Account.Entry remote)
            throws AbsCloudData.ConvertSyncSelResultException {
        // Returns null and leaves this note unchanged when isOlderThan(remote) is false.
        if (!isOlderThan(remote)) {
            return null;
        }

        EpubNoteData data = new EpubNoteData();

        // step.1  複製基本資訊。
        data.fromSelSyncResult(remote);
        data.content = remote.userContent;

        // step.2  把 data 轉成 this 的值！
        this.fromCloudData(data);
        // After fromCloudData applies the base fields, position and text are copied from data into
        // this note; the same data object is returned.
        SyncUtil.applyPosition(this, data);
        this.userContent = data.content;

        return data;
    }

    @NonNull
    @Override
    public String describe() {
        StringBuilder builder = new StringBuilder();

        // 添加筆記本資訊
        // 範例：
        //
        // 【9587 - 9999/99/99 00:00】
        // ...(描述)

        String syncTime = formatTimestamp();

        // Builds the header from the title and formatted timestamp, for example title "Ch" gives
        // "【Ch - time】", then the text and a blank line.
        builder.append("【");
        builder.append(getBookContent());
        builder.append(" - ");
        builder.append(syncTime);
        builder.append("】");
        builder.append("\n");
        builder.append(getUserContent());
        builder.append("\n\n");

        return builder.toString();
    }

    public EpubNote(int type, @Nullable Date timestamp) {
        super(type, timestamp);
    }

    @NonNull
    @Override
    public String getBookContent() {
        // Shown as the book content in the describe() header, and empty when title is null.
        return title == null ? "" : title;
    }

    @Override
    public int getPageIndex() {
        // -1 marks that there is no page index; getPageCount uses the same value.
        return -1;
    }

    @Nullable
    @Override
    public String getContent() {
        return userContent;
    }

    @Override
    public int getPageNumber() {
        // Converts the zero-based chapter index to a one-based number, so chapter 0 gives 1.
        return chapterIndex + 1;
    }

    @Override
    public int getPageCount() {
        return -1;
    }

    // 實作 PreferenceStore。

    @Override
    public int getIndex() {
        // The PreferenceStore index is the chapter index.
        return chapterIndex;
    }

    @Override
    public void setIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    @Nullable
    @Override
    public String getTitle() {
        return anchorText;
    }

    @Override
    public void setTitle(@Nullable String anchorText) {
        this.anchorText = anchorText;
    }

    @Nullable
    @Override
    public String getNote() {
        return title;
    }

    @Override
    public void setNote(@Nullable String title) {
        this.title = title;
    }

    @Override
    public int getScore() {
        // The PreferenceStore score and limit map to the start and end offsets.
        return startOffset;
    }

    @Override
    public void setScore(int startOffset) {
        this.startOffset = startOffset;
    }

    @Override
    public int getLimit() {
        return endOffset;
    }

    @Override
    public void setLimit(int endOffset) {
        this.endOffset = endOffset;
    }

    @NonNull
    @Override
    public String toString() {
        return StringHelper.arrayToString(
                type, bookId, syncId, describeTimestamp(),
                chapterIndex, anchorText, startOffset, endOffset,
                title, userContent, mDisabled,
                bookId2);
    }

    @Override
    public void fromJson(@NonNull JSONObject json)
            throws JSONException {
        super.fromJson(json);
        SyncUtil.readFromJson(this, json);
        // optString yields "" when "userCont" is absent, so a note written with null text reads
        // back as empty text.
        userContent = json.optString("userCont");
    }

    @NonNull
    @Override
    public JSONObject toJson()
            throws JSONException {
        JSONObject json = super.toJson();
        SyncUtil.writeToJson(this, json);
        // org.json drops the key when the value is null, which is why fromJson must tolerate its
        // absence.
        json.put("userCont", userContent);
        return json;
    }

    @Override
    public void fromPositionModel(@NonNull PositionAnchorModel model) {
        super.fromPositionModel(model);
        // Position fields come from the model through SyncUtil, then the note text from the
        // model's content.
        SyncUtil.copyFromPositionAnchor(this, model);
        this.userContent = model.getContent();
    }
}
