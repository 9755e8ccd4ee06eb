/*
 * Parses a detailData array into a DetailList of per-library DetailItem records, each holding
 * quota, lending and point settings. DetailList can also carry the uid of the library a request
 * targeted, and can reorder itself so that one library's entry comes first.
 */
package app.library2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.net.json.JsonResponse;
import app.util4.StringHelper;

public class LibraryDetailData extends JsonResponse implements Serializable {
    public final DetailList detailData = new DetailList();

    public LibraryDetailData() {
        super(1);
    }

    @Override
    public void processObject(@NonNull JSONObject inObj) throws JSONException {
        detailData.fromJsonArray(inObj.getJSONArray("detailData"));
    }

    @NonNull
    @Override
    public String toString() {
        return StringHelper.arrayToString(status, message, detailData);
    }

    public static class DetailItem extends JsonEntity implements Serializable {
        public String uid;
        public String libName;
        public int quota;           // 依個人該圖書館被設定的配額
        public int lendNum;         // 一般書同時可借閱數量
        public int lendTime;        // 一般書可借閱天數
        public int costPoint;       // 點數
        public int pLendTime;       // 使用點數可借閱天數
        public int reservation;     // 幾本已被預約
        public int libPoint;        // 該圖書館有的點數
        public @Nullable String expireDate;

        @Override
        public @NonNull String toString() {
            return StringHelper.arrayToString(uid, libName, lendNum, quota, costPoint);
        }

        @Override
        public void fromJson(@NonNull JSONObject inJsonObj) throws JSONException {
            uid = inJsonObj.getString("uid");
            libName = inJsonObj.getString("libname");
            quota = inJsonObj.getInt("quota");
            // A negative quota from the server is clamped, so after parsing quota is at least 0.
            if (quota < 0) quota = 0;
            lendNum = inJsonObj.getInt("lendnum");
            lendTime = inJsonObj.getInt("lendtime");
            reservation = inJsonObj.getInt("reservation");
            costPoint = inJsonObj.getInt("costpoint");
            pLendTime = inJsonObj.getInt("plendtime");
            libPoint = inJsonObj.getInt("libpoint");
            // expireDate is the only optional key, and a missing value becomes an empty string
            // rather than null. Every other key throws when absent.
            expireDate = inJsonObj.optString("expiredate", "");
        }
    }

    public static class DetailList extends JsonEntityList {
        @Override
        public @NonNull JsonEntity createElement() { return new DetailItem(); }

        /** Uid of the library the quota request was sent for. */
        public String libUid;

        public void setLibUid(String libUid) { this.libUid = libUid; }

        /**
         * Moves the first item whose uid equals inUid to index 0 and keeps the rest in their
         * order; for example, uids A, B, C with inUid B become B, A, C. If nothing matches, the
         * list is rebuilt unchanged.
         */
        public void moveToFront(@NonNull String inUid) {
            // The temporary list takes the match first and then the remaining items, and its
            // contents then replace this list's contents.
            ArrayList<DetailItem> localList = new DetailList();
            for (int i=0; i<size(); i++) {
                DetailItem curItem = (DetailItem) get(i);
                if (inUid.equals(curItem.uid)) {
                    localList.add(curItem);
                    // Stopping at the first match means removing inside the index loop cannot skip
                    // an element, and at most one item moves.
                    remove(i);
                    break;
                }
            }

            localList.addAll(this);
            clear();
            addAll(localList);
        }
    }
}
