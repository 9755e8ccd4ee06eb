/*
 * Fills page-sync fields from a cloud sync entry. After the base class is filled, elemId comes
 * from startLocation, and endLocation is read as "_sep_"-separated fields in this order: index,
 * element index, start, end, app timestamp and an optional ratio. For example,
 * "3_sep_7_sep_10_sep_42_sep_123.0_sep_0.5" with a blank startLocation gives index 3, elemId
 * "NO_ID_7", positions 10 to 42, timestamp 123 and ratio 0.5. Any failure is reported as
 * ConvertSyncSelResultException.
 */
package app.sync;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json2.Account;

import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;

public class PageSyncData extends AbsCloudData {
    public int index;
    @Nullable
    public String elemId;
    public int startPos;
    public int endPos;
    @Nullable
    public String remark;
    public double ratio;

    @Override
    public void fromSelSyncResult(@NonNull Account.Entry data)
            throws ConvertSyncSelResultException {
        super.fromSelSyncResult(data);
        this.elemId = (data).startLocation;
        try {
            String str = (data).endLocation;
            String[] strArr = str.split("_sep_");
            // Fewer than five fields cannot be read, so conversion fails here.
            if (strArr.length < 5) {
                Log.e("Trace-E", "prtFromSelSyncResult(): strArr.length < 5");
                Log.e("Trace-E", "prtFromSelSyncResult(): data.getEndLoc() = " + (data).endLocation);
                throw new ConvertSyncSelResultException("prtFromSelSyncResult(): strArr.length < 6 ");
            }
            this.index = Integer.parseInt(strArr[0]);

            str = this.elemId;
            // The element index stands in for the id only when startLocation is null or blank.
            if (str == null || str.trim().isEmpty()) {
                int elemIdx = Integer.MIN_VALUE;
                str = strArr[1];
                try {
                    elemIdx = Integer.parseInt(str);
                } catch (NullPointerException | NumberFormatException e) {
                    // not a number; elemIdx stays Integer.MIN_VALUE
                }
                Log.i("Trace-I", "prtFromSelSyncResult(): elemIdx = " + elemIdx);

                Log.i("Trace-I",
                        "prtFromSelSyncResult(): mElemId == null || mElemId.trim().isEmpty()");
                Log.i("Trace-I", "prtFromSelSyncResult(): mElemId = " + this.elemId);
                // A negative or non-numeric element index leaves elemId as it was.
                if (elemIdx >= 0) {
                    Log.i("Trace-I",
                            "prtFromSelSyncResult(): (mElemId == null || mElemId.trim().isEmpty()) && elemIdx >= 0");
                    Log.i("Trace-I", "prtFromSelSyncResult(): mElemId = " + this.elemId);
                    Log.i("Trace-I", "prtFromSelSyncResult(): elemIdx = " + elemIdx);
                    this.elemId = "NO_ID_" + elemIdx;
                    Log.i("Trace-I", "prtFromSelSyncResult(): mElemId = " + this.elemId);
                }
            }

            this.startPos = Integer.parseInt(strArr[2]);
            this.endPos = Integer.parseInt(strArr[3]);
            str = strArr[4];
            // Only the whole part is kept, so "123.0" becomes 123 before Long.parseLong.
            if (str.contains("."))
                str = str.split("\\.")[0];
            long appTimeStamp = Long.parseLong(str);
            // A timestamp that differs from the entry's own is only logged and does not stop the
            // conversion.
            if(appTimeStamp != (data).getAppTimestampLong()) {
                Log.e("Trace-E", "prtFromSelSyncResult(): appTimeStamp != data.getAppTimestampLong()");
                Log.e("Trace-E", "prtFromSelSyncResult(): appTimeStamp = " + appTimeStamp );
                Log.e("Trace-E", "prtFromSelSyncResult(): data.getAppTimestampLong() = " + (data).getAppTimestampLong());
            }
            // The ratio field is optional and defaults to 0.0 when it is absent.
            if (strArr.length >= 6)
                this.ratio = Double.parseDouble(strArr[5]);
            else
                this.ratio = 0.0D;
        } catch (Exception e) {
            Log.e("Trace-E", "prtFromSelSyncResult(): e = " + e);
            Log.e("Trace-E", "prtFromSelSyncResult(): data.getEndLoc() = " + (data).endLocation);
            // A null endLocation or any number that fails to parse ends up here.
            throw new ConvertSyncSelResultException(e);
        }
        // The remark is set only when every field above was read.
        this.remark = (data).bookContent;
    }
}
