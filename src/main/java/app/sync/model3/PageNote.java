/*
 * Represents a note attached to a zero-based pageIndex together with its text, and converts it to
 * and from PageNoteData, JSON under "page" and "userCont", and a PositionAnchorModel. The
 * accessors report the page in different bases. getPageIndex and getPageNumber return pageIndex +
 * 1, while getPageCount and getStartLocation give the raw index, so pageIndex 4 yields 5, 5, 4 and
 * "4".
 */
package app.sync.model3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json2.Account;
import java.util.Objects;
import app.util4.StringHelper;

import com.galmebex.readlib.reader.model.PositionAnchorModel;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudDataPdf;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 頁面筆記。
 */
public class PageNote
        extends SyncItem {
    public int pageIndex;  // 從 0 開始
    @Nullable
    public String content;

    public PageNote(int type, @Nullable Date timestamp) {
        super(type, timestamp);
    }

    @Nullable
    @Override
    public String getContent() {
        return content;
    }

    @Override
    public int getPageNumber() {
        return getPageIndex();
    }

    @Override
    public int getPageCount() {
        return pageIndex;
    }

    @Override
    public int getPageIndex() {
        return pageIndex + 1;
    }

    @NonNull
    @Override
    public String getEndLocation() {
        return "";
    }

    @NonNull
    @Override
    public String getStartLocation() {
        // The start location is the zero-based index as text; the end location is always empty.
        return String.valueOf(pageIndex);
    }

    @NonNull
    @Override
    public String getUserContent() {
        return content == null ? "" : content;
    }

    @NonNull
    @Override
    public String getBookContent() {
        return "";
    }

    @NonNull
    @Override
    public AbsCloudData createCloudData() {
        PageNoteData data = new PageNoteData();

        // step.1
        data.sid = this.syncId;
        data.modifiedTime = this.mTimeStampMillis;
        data.deleted = this.mDisabled;

        // step.2
        data.startLoc = this.pageIndex;
        // The cloud form stores the zero-based page index in startLoc, and null text is sent as an
        // empty string.
        data.content = content == null ? "" : content;

        return data;
    }

    /**
     * 是否需要上傳。
     */
    @Override
    public boolean needsUpload(@NonNull AbsCloudData absCloudData) {
        PageNoteData data = (PageNoteData) absCloudData;

        // Upload when the page or the text differs; local null text against a remote empty string
        // counts as different.
        return this.pageIndex != data.startLoc
                || !Objects.equals(this.content, data.content);
    }

    public static class PageNoteData
            extends AbsCloudDataPdf {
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

        PageNoteData data = new PageNoteData();

        // step.1  複製基本資訊。
        data.fromSelSyncResult(remote);
        data.content = remote.userContent;

        // step.2  把 data 轉成 this 的值！
        this.fromCloudData(data);
        // After fromCloudData applies the base fields, page and text are copied from data into
        // this note.
        this.pageIndex = data.startLoc;
        this.content = data.content;

        return data;
    }

    @NonNull
    @Override
    public String describe() {
        StringBuilder builder = new StringBuilder();

        // 添加筆記本資訊
        // 範例：
        //
        // 【第100頁 - 9999/99/99 00:00】
        // ...(描述)

        String syncTime = formatTimestamp();

        builder.append("【第");
        // The header shows the one-based page, so pageIndex 99 gives "【第100頁 - time】".
        builder.append(pageIndex + 1);
        builder.append("頁 - ");
        builder.append(syncTime);
        builder.append("】");
        builder.append("\n");
        builder.append(getUserContent());
        builder.append("\n\n");

        return builder.toString();
    }

    @NonNull
    @Override
    public String toString() {
        return StringHelper.arrayToString(
                type, bookId, syncId, mDisabled, describeTimestamp(),
                pageIndex, content);
    }

    @Override
    public void fromJson(@NonNull JSONObject json)
            throws JSONException {
        super.fromJson(json);
        // getInt throws JSONException when "page" is missing or not a number, while missing text
        // reads as "".
        pageIndex = json.getInt("page");
        content = json.optString("userCont");
    }

    @NonNull
    @Override
    public JSONObject toJson()
            throws JSONException {
        JSONObject json = super.toJson();
        json.put("page", pageIndex);
        // Null content removes the key, so fromJson later reads it back as "".
        json.put("userCont", content);
        return json;
    }

    @Override
    public void fromPositionModel(@NonNull PositionAnchorModel model) {
        super.fromPositionModel(model);
        // The page comes from the model's absolute page index, and the text from its content.
        pageIndex = model.getPositionModel().getAbsolutePageIndex();
        content = model.getContent();
    }
}
