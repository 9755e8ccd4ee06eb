/*
 * Parses a policy response into a list of per-library PolicyItem rules plus a single
 * UserPolicyData holding the user's current usage. processObject requires both the policydata
 * array and the userpolicydata object, and each item requires every key it reads. formatRuleTime
 * turns an hour count into a localized day or hour string. logPolicyData writes the parsed content
 * at debug level.
 */
package app.library2;

import android.util.Log;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.net.json.JsonResponse;
import app.request.DebugLog;
import app.util4.StringHelper;
import base.BaseActivity;

public class PolicyData extends JsonResponse implements Serializable {
    public final PolicyItemList policyData = new PolicyItemList();
    public final UserPolicyData userPolicyData = new UserPolicyData();

    public PolicyData() {
        super(1);
    }

    @NonNull
    public static String formatRuleTime(@NonNull BaseActivity<?> inAct, int inHours) {
        // Counts of 24 hours or more are shown as whole days, and integer division drops the
        // remainder. So 50 hours gives 2 days, while 23 hours stays 23 hours.
        if (inHours >= 24) {
            return inAct.getStringFormatted(R.string.rules_day, inHours/24);
        } else {
            return inAct.getStringFormatted(R.string.rules_hour, inHours);
        }
    }

    @Override
    public void processObject(@NonNull JSONObject inObj) throws JSONException {
        policyData.fromJsonArray(inObj.getJSONArray("policydata"));
        userPolicyData.fromJson(inObj.getJSONObject("userpolicydata"));
    }

    public void logPolicyData(@NonNull String inTag) {
        DebugLog.log(inTag, ": ========", "Mira-D");
        // The raw list yields Object elements, so the cast to PolicyItem throws ClassCastException
        // if the list holds any other type.
        for (Object item : policyData) {
            Log.d("Mira-D", inTag + ": policyData = " + (PolicyItem) item);
        }
        // --------------------------------
        Log.d("Mira-D", inTag + ": --------");
        Log.d("Mira-D", inTag + ": mUserPolicyData = " + userPolicyData);

        Log.d("Mira-D", inTag + ": ========");
    }

    public static class PolicyItem extends JsonEntity implements Serializable {
        public String uid;          // "uid": "1"
        public String libName;      // "libname"
        public String collectionRight;
        public int lendNum;         // 同時可借閱數
        public int bookLimitTime;   // 借閱天數 > 一般書
        public int magLimitTime;    // 借閱天數 > 期刊
        public int paperLimitTime;  // 借閱天數 > 報紙
        public String pointRight;   // "pointright": "1", 是否可以點數借閱
        public int point;           // 點數
        public int bookPointLimitTime;      // 點數借閱天數 > 一般書
        public int magPointLimitTime;       // 點數借閱天數 > 期刊
        public int paperPointLimitTime;     // 點數借閱天數 > 報紙

        @Override @NonNull
        public String toString() {
            // Only the summary fields are printed; none of the limit times appear in the text.
            return StringHelper.arrayToString(uid, libName, collectionRight, lendNum, pointRight, point);
        }

        @Override
        public void fromJson(@NonNull JSONObject inJsonObj) throws JSONException {
            // Every key is read with getString or getInt. One missing or non-numeric field
            // therefore makes the whole item fail with JSONException.
            uid = inJsonObj.getString("uid");
            libName = inJsonObj.getString("libname");
            collectionRight = inJsonObj.getString("collectionright");
            lendNum = inJsonObj.getInt("lendnum");
            bookLimitTime = inJsonObj.getInt("booklimittime");
            magLimitTime = inJsonObj.getInt("maglimittime");
            paperLimitTime = inJsonObj.getInt("paperlimittime");
            inJsonObj.getInt("reservation");
            pointRight = inJsonObj.getString("pointright");
            point = inJsonObj.getInt("point");
            bookPointLimitTime = inJsonObj.getInt("bookpointlimittime");
            magPointLimitTime = inJsonObj.getInt("magpointlimittime");
            paperPointLimitTime = inJsonObj.getInt("paperpointlimittime");
        }
    }

    public static class PolicyItemList extends JsonEntityList {
        @Override @NonNull
        public JsonEntity createElement() { return new PolicyItem(); }
    }

    public static class UserPolicyData extends JsonEntity implements Serializable {
        public int usedCount;       // 已借閱數量
        public int usedPoint;       // 已借閱點數
        public int reservationNow;  // 預約中數量

        @Override @NonNull
        public String toString() {
            return StringHelper.arrayToString(usedCount, usedPoint, reservationNow);
        }

        @Override
        public void fromJson(@NonNull JSONObject inJsonObj) throws JSONException {
            // All three counters are required integers taken from the single userpolicydata
            // object.
            usedCount = inJsonObj.getInt("usedcount");
            usedPoint = inJsonObj.getInt("usedpoint");
            reservationNow = inJsonObj.getInt("reservationnow");
        }
    }
}
