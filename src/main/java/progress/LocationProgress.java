/*
 * Stores reading progress for a text position as a start index, an end offset, a location ratio,
 * an anchor text and a text snippet. The PreferenceStore accessors map onto these fields: title to
 * anchorText, index to startIndex, score and limit to endIndex, and note to textSnippet. JSON
 * round-trips through SyncUtil plus a "locRatio" key, and cloud results are merged only when they
 * are newer than the local timestamp.
 */
package progress;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json2.Account;
import app.model3.PreferenceStore;
import app.sync.PageSyncData;
import app.util4.StringHelper;
import reader.sync.SyncUtil;

import com.galmebex.readlib.reader.model.PositionAnchorModel;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationProgress extends ReadProgressBase implements PreferenceStore {
    public int startIndex;
    public double locRatio;
    @Nullable
    public String anchorText;
    public int endIndex;
    @Nullable
    public String textSnippet;

    public LocationProgress(int sid, @Nullable Date timeDate) {
        super(sid, timeDate);
    }

    @NonNull
    @Override
    public String getEndLocation() {
        // The locator is built from startIndex, from endIndex given twice, and from locRatio; no
        // other field takes part.
        return buildLocator(startIndex, endIndex, endIndex, locRatio);
    }

    @NonNull
    @Override
    public String getStartLocation() {
        return anchorText != null ? anchorText : "";
    }

    @Override
    public void fromSelSyncResult(@NonNull Account data) throws AbsCloudData.ConvertSyncSelResultException {
        // Only the latest active entry is considered; when there is none, nothing changes.
        Account.Entry readingSettingData = data.dataList.getLatestActive();
        if (readingSettingData == null) {
            return;
        }

        long timestampSeconds = readingSettingData.getAppTimestampLong();
        // A cloud entry with an equal or older timestamp is ignored, so local progress wins ties.
        if (timestampSeconds <= getTimestampSeconds()) {
            return;
        }

        PageSyncData cloudData = new PageSyncData();
        cloudData.fromSelSyncResult(readingSettingData);
        fromCloudData(cloudData);
        SyncUtil.applyPosition(this, cloudData);
        // The ratio is copied last, after fromCloudData and applyPosition have run.
        this.locRatio = cloudData.ratio;
    }

    @Override
    public int getPercent2() {
        // The cast truncates toward zero before clamping: 0.456 gives 45, 1.2 gives 120 and then
        // 100, and -0.3 gives -30 and then 0.
        int percent = (int) (locRatio * 100.0);
        if (percent > 100) {
            percent = 100;
        }
        if (percent < 0) {
            percent = 0;
        }
        return percent;
    }

    @Override
    public int getScore() {
        return endIndex;
    }

    @Override
    public int getLimit() {
        return endIndex;
    }

    @Override
    public void setTitle(@Nullable String anchorText) {
        this.anchorText = anchorText;
    }

    @Override
    public void setIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Progress keeps one offset: score and limit both stand for endIndex.
     */
    @Override
    public void setScore(int endIndex) {
        this.endIndex = endIndex;
    }

    @Override
    public void setNote(@Nullable String textSnippet) {
        this.textSnippet = textSnippet;
    }

    @Override
    public void setLimit(int endIndex) {
        // setScore and setLimit write the same field, so whichever is called last wins.
        this.endIndex = endIndex;
    }

    @Nullable
    @Override
    public String getNote() {
        return textSnippet;
    }

    @Override
    public int getIndex() {
        return startIndex;
    }

    @Nullable
    @Override
    public String getTitle() {
        return anchorText;
    }

    @Override
    @NonNull
    public String toString() {
        return StringHelper.arrayToString(syncId, mTimeStampMillis, mDisabled, describeTimestamp(), startIndex, locRatio, anchorText, endIndex, textSnippet);
    }

    @Override
    public void fromJson(@NonNull JSONObject obj) throws JSONException {
        super.fromJson(obj);
        SyncUtil.readFromJson(this, obj);
        // JSON lacking "locRatio" fails here with JSONException; toJson always writes the key.
        locRatio = obj.getDouble("locRatio");
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        SyncUtil.writeToJson(this, obj);
        obj.put("locRatio", locRatio);
        return obj;
    }

    @Override
    public void fromPositionModel(@NonNull PositionAnchorModel positionAnchorModel) {
        super.fromPositionModel(positionAnchorModel);
        SyncUtil.copyFromPositionAnchor(this, positionAnchorModel);
        // The float ratio from the position model widens to double.
        locRatio = positionAnchorModel.getPositionModel().getLocationRatio();
    }

    @NonNull
    @Override
    public String getBookContent() {
        // The book content is the snippet set through setNote, or empty when that is unset.
        return textSnippet != null ? textSnippet : "";
    }
}
