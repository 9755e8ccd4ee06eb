/*
 * Stores reading progress in pages: page is zero-based and totalPage is the page count, and they
 * are exposed as strings for the start and end locations. Cloud results, JSON and the reader's
 * position model each refill both fields, and getPercent2 derives a clamped percentage from them.
 */
package progress;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json2.Account;
import app.util4.StringHelper;

import com.galmebex.readlib.reader.model.PositionAnchorModel;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudDataPdf;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PageProgress extends ReadProgressBase {
    public int page; //page
    public int totalPage;  //totalPage

    public PageProgress(int sid, @Nullable Date timeDate) {
        super(sid, timeDate);
    }

    @NonNull
    @Override
    public String getEndLocation() {
        return String.valueOf(totalPage);
    }

    @NonNull
    @Override
    public String getStartLocation() {
        return String.valueOf(page);
    }

    @Override
    public void fromSelSyncResult(@NonNull Account data) throws AbsCloudData.ConvertSyncSelResultException {
        Account.Entry settings = data.dataList.getLatestActive();
        if (settings == null) {
            return;
        }

        long timestampSeconds = settings.getAppTimestampLong();
        // Entries that are not strictly newer than the local timestamp are ignored.
        if (timestampSeconds <= getTimestampSeconds()) {
            return;
        }

        CloudPageData cloudData = new CloudPageData();
        cloudData.fromSelSyncResult(settings);

        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
        // so either case leaves endPage null and is only logged.
        try {
            Integer num = Integer.parseInt(settings.endLocation);
            cloudData.endPage = num;
        } catch (NumberFormatException e) {
            Log.e("Milo-E", "fromSyncSelResult(): e = " + e);
            Log.e("Milo-E", "fromSyncSelResult(): data.getEndLoc() = " + settings.endLocation);
            cloudData.endPage = null;
        }

        fromCloudData(cloudData);

        page = cloudData.startLoc;
        Integer endPage = cloudData.endPage;
        if (endPage != null) {
            // The cloud page count is adopted only when the local one is unset (0 or less); a
            // differing local count is kept and logged, so local 200 with cloud 240 stays 200.
            if (totalPage <= 0) {
                totalPage = endPage;
            } else if (totalPage != endPage) {
                Log.e("Milo-E", "updateFromCloud(): mTotalPageBase1 != cloudData.getTotalPageBase1()");
                Log.e("Milo-E", "updateFromCloud(): mTotalPageBase1 = " + totalPage);
                Log.e("Milo-E", "updateFromCloud(): cloudData.getTotalPageBase1() = " + cloudData.endPage);
            }
        }
    }

    @Override
    public int getPercent2() {
        if (totalPage == 0) {
            Log.e("Milo-E", "getPercent(): mTotalPageBase1 == 0");
            return 0;
        }
        // For page 9 of 40 this gives 10 / 40 = 0.25, so 25; truncation and clamping keep the
        // result within 0..100.
        int percent = (int) ((double) (page + 1) / totalPage * 100.0);
        if (percent > 100) {
            percent = 100;
        }
        if (percent < 0) {
            percent = 0;
        }
        return percent;
    }

    @NonNull
    @Override
    public String toString() {
        return StringHelper.arrayToString(syncId, mTimeStampMillis, mDisabled, describeTimestamp(), page, totalPage);
    }

    /**
     * Adds the parsed end location to the cloud data; endPage is null when that location is not an
     * integer.
     */
    public static class CloudPageData extends AbsCloudDataPdf {
        @Nullable
        public Integer endPage;
    }

    @Override
    public void fromJson(@NonNull JSONObject obj) throws JSONException {
        super.fromJson(obj);
        // getInt throws JSONException when a key is missing, so both keys written by toJson are
        // required.
        page = obj.getInt("page");
        totalPage = obj.getInt("totalPage");
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        obj.put("page", page);
        obj.put("totalPage", totalPage);
        return obj;
    }

    @NonNull
    @Override
    public String getBookContent() {
        // Page progress carries no text, so the content is always empty.
        return "";
    }

    @Override
    public void fromPositionModel(@NonNull PositionAnchorModel positionAnchorModel) {
        super.fromPositionModel(positionAnchorModel);
        float locationRatio = positionAnchorModel.getPositionModel().getLocationRatio();
        page = positionAnchorModel.getPositionModel().getAbsolutePageIndex();
        // The total is estimated from the ratio: page 49 at ratio 0.25 gives round(50 / 0.25) =
        // 200. A zero ratio gives 0, and the next line raises any estimate below page + 1, so that
        // total becomes 50.
        totalPage = locationRatio != 0 ? Math.round((page + 1) / locationRatio) : 0;
        totalPage = totalPage < page + 1 ? page + 1 : totalPage;
    }
}
