/*
 * Base for sync records: type, bookId, a per-instance local id, a sync id, a timestamp in
 * milliseconds and a disabled flag. State can come from cloud data, from JSON with the keys s_id,
 * timestamp and isDisabled, or from a position anchor model. toJson writes those same three keys
 * back, so fromJson reads what toJson wrote. Subclasses supply the location and content strings.
 * Second-based values such as getTimestampSeconds, isOlderThan and the locator divide the
 * milliseconds by 1000.
 */
package app.sync2;

import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.books.ui.LogUtils;
import app.json.JsonItem;
import app.json2.Account;
import app.util3.AppContext;
import app.util4.StringHelper;

import com.galmebex.readlib.reader.model.PositionAnchorModel;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class SyncRecord extends JsonItem {
    public final int type;
    @NonNull
    public final String bookId;
    /**
     * Built once per instance from the static counter that every SyncRecord shares.
     */
    @NonNull
    public final String locId; // A ctor-only value in order to obtain uniqueness.

    // The persistent sync id, stored as "s_id".
    @NonNull
    public String syncId = "";

    // The timestamp in milliseconds.
    public long mTimeStampMillis;

    public boolean mDisabled;

    public SyncRecord(final int type, @NonNull final String bookId, @Nullable final Date date) {
        this.type = type;
        this.bookId = bookId;

        // With a null date the timestamp stays 0, which toJson later logs.
        if (date != null) {
            this.setTimestamp(date);
        }

        // A local id which identifies the object before it gets a sync id.
        if (SyncRecord.nextLocId >= Long.MAX_VALUE) {
            SyncRecord.nextLocId = 0L;
        } else {
            ++SyncRecord.nextLocId; // Side effect: This needs to be synchronized, if we use several threads.
        }

        this.locId = "locId_" + SyncRecord.nextLocId;
    }

    /**
     * Starts at 0 and only ever changes in the constructor.
     */
    public static long nextLocId;

    public long getTimestampSeconds() {
        // Integer division truncates, e.g. 1999 ms gives 1 second.
        return this.mTimeStampMillis / 1000L;
    }

    public void fromCloudData(@NonNull final AbsCloudData cloudData) {
        // Overwrites the sync id, timestamp and disabled flag; type, bookId and locId stay as the
        // constructor set them.
        this.syncId = cloudData.sid;
        this.mTimeStampMillis = cloudData.modifiedTime;
        this.mDisabled = cloudData.deleted;
    }

    public boolean isOlderThan(@NonNull final Account.Entry settings) {
        // Compares the item's timestamp (in seconds) with the timestamp limit of the settings.
        return (this.getTimestampSeconds() < settings.getAppTimestampLong());
    }

    @NonNull @Override
    public String toString() {
        return StringHelper.arrayToString(
                this.type, this.bookId, this.locId, this.syncId, this.describeTimestamp()
        );
    }

    @Override
    public void fromJson(@NonNull final JSONObject jObj) throws JSONException {
        // Each key is required; a missing key throws JSONException after any earlier fields have
        // already been assigned.
        this.syncId = jObj.getString("s_id");
        this.mTimeStampMillis = jObj.getLong("timestamp");
        this.mDisabled = jObj.getBoolean("isDisabled");
    }

    @CallSuper
    @Override @NonNull
    public JSONObject toJson() throws JSONException {
        // Subclasses, required by @CallSuper, add their own keys to the object returned here.
        final JSONObject jObj = new JSONObject();
        jObj.put("s_id", this.syncId);
        jObj.put("timestamp", this.mTimeStampMillis);

        // A zero timestamp is still written; it is only logged.
        if (this.mTimeStampMillis == 0) {
            Log.e("Dev-E", "************************************************");
            Log.e("Dev-E", this.getClass().getSimpleName() + ".toJsonObject(): mTimeStampMillis == 0");
            Log.e("Dev-E", "************************************************");
        }

        jObj.put("isDisabled", this.mDisabled);

        return jObj;
    }

    @NonNull
    public String getTimestampSecondsText() {
        return String.valueOf(this.getTimestampSeconds());
    }

    @CallSuper
    public void fromPositionModel(@NonNull final PositionAnchorModel posAncModel)
    {
        final Date date = posAncModel.getTimestamp();
        final String tag = this.getClass().getSimpleName();

        // A null date resets the timestamp to 0 instead of keeping the previous value.
        if (date != null) {
            this.setTimestamp(date);
        } else {
            LogUtils.logError(tag, ".fromV2PosAncModel(): date == null", "Dev-E");
            this.mTimeStampMillis = 0L;
        }
        // The disabled flag is stored either way; a disabled model is also logged as an error.
        this.mDisabled = posAncModel.isDisabled();

        if (posAncModel.isDisabled()) {
            LogUtils.logError(tag, ".fromV2PosAncModel(): model.isDisabled()", "Dev-E");
        }
    }

    @NonNull
    public abstract String
        getEndLocation();
    @NonNull
    public abstract String
        getStartLocation();
    @NonNull
    public abstract String
        getUserContent();
    @NonNull
    public abstract String
        getBookContent();

    @NonNull
    public String formatTimestamp() {
        final Date date = new Date(this.mTimeStampMillis);
        // Uses the shared formatter held in AppContext; a timestamp of 0 formats as the epoch.
        return AppContext.dateFormatter.dateFormat.format(date);
    }

    public void setTimestamp(@NonNull final Date date) {
        this.mTimeStampMillis = date.getTime();
    }

    @NonNull
    public String buildLocator(final int sectionIndex, final int startOffset, final int endOffset, final double sectionRatio) {
        // Each placeholder is replaced in turn and the element index is always -1, e.g. section 3,
        // offsets 10 and 25, 5000 ms and ratio 0.5 give "3_sep_-1_sep_10_sep_25_sep_5_sep_0.5".
        final String locator = "[chapter]_sep_[elemInd]_sep_[startPos]_sep_[endPos]_sep_[appTimeStamp]_sep_[locRatio]";

        return (
            locator
                .replace("[chapter]",      String.valueOf(sectionIndex))
                .replace("[elemInd]",      "-1")
                .replace("[startPos]",     String.valueOf(startOffset))
                .replace("[endPos]",       String.valueOf(endOffset))
                .replace("[appTimeStamp]", this.getTimestampSecondsText())
                .replace("[locRatio]",     String.valueOf(sectionRatio))
        );
    }

    @NonNull
    public String describeTimestamp() {
        // E.g. 5000 ms gives "5000(" followed by formatTimestamp's text and ")".
        return this.mTimeStampMillis + "("
                + this.formatTimestamp() + ")";
    }
}
