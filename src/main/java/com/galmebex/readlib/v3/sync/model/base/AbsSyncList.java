/*
 * Keeps a book's local sync records as the list itself, alongside mCloudDataList, which holds
 * snapshots of what the server has for them, and reconciles the two. A typical pass loads records
 * from SharedPreferences with loadFromPref, which calls refine, merges the server reply with
 * updateFromCloud, collects records to send with getItemsToUpload and writes back with saveToPref.
 * refine sorts by sync id with newer copies first and drops duplicates, so lookups by sid return
 * the newest copy. getItemsToUpload reads mCloudDataList, so it only sees server state after
 * updateFromCloud has filled it.
 */
package com.galmebex.readlib.v3.sync.model.base;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.reader.model.PositionAnchorModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import app.json.JsonList;

import app.library2.LibraryData;

import app.model.account.AccountInfo;

import app.model3.Book;

import app.model3.PreferenceStore;

import app.json2.Account;

import app.sync.model.PageSyncList;

import app.sync.model2.SyncPageList;

import app.sync2.CloudDataList;

import app.util3.AppContext;

import reader.sync.SyncUtil;

/**
 * 同步作業中使用的資料集合.
 *
 * AbsSyncList 是 AbsSyncItem 的 List, 並且負責本地端資料
 * 以及後台雲端資料的更新及合併工作.
 *
 * @param <S> 這一次與後方的雲端資料, 進行同步作業的資料, 資料物件為 {@link AbsSyncItem}
 * @param <D> 從後方線上取得的資料, 資料物件為 {@link AbsCloudData}
 *
 * @see AbsCloudData
 * @see AbsSyncItem
 */
public abstract class AbsSyncList<S extends AbsSyncItem, D extends AbsCloudData>
        extends JsonList<S> {

    // -----------------------------------------------------------------------------
    // 常數或變數
    // -----------------------------------------------------------------------------

    /** 目前的同步資料的類型 */
    public final int mSyncType;

    /** 存放資料到 SharedPreferences */
    @NonNull public final String mPrefKey;

    /**
     * Separate from the list itself: only addNewItem appends here, while refine, the lookups,
     * upload selection and saveToPref all walk the list, not mItems.
     */
    @NonNull public final List<S> mItems = new ArrayList<>();

    /**
     * Rebuilt from scratch by each updateFromCloud; before that call it is empty.
     */
    @NonNull
    public final CloudDataList<D> mCloudDataList = new CloudDataList<>();

    // -----------------------------------------------------------------------------

    /**
     * 初始化的概觀。
     *
     * @param syncType 目前的同步資料的類型.
     * @param prefKey  存放資料到 SharedPreferences.
     */
    public AbsSyncList(int syncType, @NonNull String prefKey) {

        this.mSyncType = syncType;
        this.mPrefKey = prefKey;
    }

    @NonNull
    public abstract AbsSyncList<S, D> newInstance();

    @NonNull
    public String buildPrefKey(@NonNull String suffix) {
        return SyncUtil.buildSyncKey(suffix, mPrefKey);
    }

    /**
     * 將 V2 版的 PositionAnchorModel 轉為同步資料, 略過已停用的項目.
     */
    public void importFromV2Map(@NonNull List<PositionAnchorModel> src) {

        // Null and disabled models are skipped, so nothing disabled in V2 is carried over. refine
        // then sorts and removes duplicate sync ids among the imported records.
        for (PositionAnchorModel m : src) {

            if (m == null) {
                continue;
            }

            if (m.isDisabled()) {
                Log.i("Tomas-I", "************************************************");
                Log.i("Tomas-I", "fromV2Map(): model.isDisabled()");
                Log.i("Tomas-I", "fromV2Map(): model = " + m);
                Log.i("Tomas-I", "************************************************");
                continue;
            }

            S d = createElement();
            d.fromPositionModel(m);
            add(d);
        }

        refine();
    }

    /**
     * 取得非刪除的資料集合
     */
    @NonNull
    public List<S> getActiveItems() {

        List<S> result = new ArrayList<>();

        for (S d : this) {
            if (!d.mDisabled) {
                result.add(d);
            }
        }

        return result;
    }

    /**
     * 以 locId 尋找符合的實體.
     */
    @Nullable
    public S findById(@NonNull String sid) {

        // Matches on locId, not syncId, and returns the first hit in the current order.
        for (S d : this) {
            if (d.locId.equals(sid)) {
                return d;
            }
        }

        return null;
    }

    /**
     * 取得目前必需上傳到後方雲端的資料集合
     *
     * @return 需要上傳的資料
     */
    @NonNull
    public List<S> getItemsToUpload() {

        List<S> result = new ArrayList<>();

        for (S s : this) {
            // 依 syncId 找出對應的雲端資料
            D d = null;
            // An item without a syncId is never looked up, so it reaches needUpload with no cloud
            // data and is uploaded only if not disabled. Each lookup is a linear scan of
            // mCloudDataList.
            if (!s.syncId.isEmpty()) {
                for (D cloudData : mCloudDataList) {
                    if (s.syncId.equals(cloudData.sid)) {
                        d = cloudData;
                        break;
                    }
                }
            }
            if (needUpload(s, d)) {
                result.add(s);
            }
        }

        return result;
    }

    @NonNull
    public S createItem() {
        // The new element is not added to the list or to mItems.
        S result = createElement();
        return result;
    }

    public void saveFromFile(@NonNull AppContext context, @NonNull AccountInfo account, @NonNull Book book) {

        // The preference key suffix comes from the book's cache name for this account, so each
        // account and lend file gets its own stored list. book must be a LibraryData.LendFormat,
        // or the cast throws.
        String prefKey2 = ((LibraryData.LendFormat) book).composeCacheName(account);

        saveToPref(context, prefKey2);
    }

    @NonNull
    public S addNewItem() {
        S item = createElement();
        mItems.add(item);
        return item;
    }

    public boolean loadFromPref(
            @NonNull AppContext appContext,
            @NonNull String suffix) {

        String key = SyncUtil.buildSyncKey(suffix, mPrefKey);
        String json = appContext.getPrefs().getString(key, null);
        // When nothing is stored, the list is left as it is and false is returned.
        if (json == null) {
            return false;
        }
        boolean result = fromJsonCont(json);
        // refine runs even if parsing reported failure, so whatever was read is still sorted and
        // de-duplicated.
        refine();
        return result;
    }

    public void refine() {

        // 排序, sid 較大, Stat 較新者在前
        Collections.sort(this, new AbsSyncItem.ComparatorDesc());

        // 過濾重複資料
        AbsSyncList<S, D> result = newInstance();
        // Because the list is sorted first, the first record kept for each syncId is the newest,
        // and later ones are logged and dropped. Example: (sid 5, 200 s), (sid 5, 100 s) and a
        // disabled record with no sid leave only (sid 5, 200 s). Active records with no syncId are
        // all kept, since findBySid never matches an empty id.
        for (S s : this) {
            if (s.mDisabled && s.syncId.isEmpty()) {
                continue;
            }
            S ss3 = result.findBySid(s.syncId);
            if (ss3 != null) {
                Log.e("Tomas-E", "************************************************");
                Log.e("Tomas-E", "prtRefine(): sync is duplicated. (sid)");
                Log.e("Tomas-E", "prtRefine(): sync = " + s);
                Log.e("Tomas-E", "************************************************");
                continue;
            }

            result.add(s);
        }

        this.clear();
        this.addAll(result);
    }

    /**
     * 只處理 PageSyncList 與 SyncPageList, 其他類別只記錄錯誤.
     * 結束位置不大於起始位置的項目會被標記為刪除.
     */
    public void prtRefineCheckStartEndPos() {

        String className = getClass().getSimpleName();

        if (!(this instanceof PageSyncList || this instanceof SyncPageList)) {
            Log.e("Tomas-E", className + ".prtRefineCheckStartEndPos(): Unexpected Class <" + getClass().getSimpleName() + ">");
            return;
        }

        for (S s : this) {
            if (!(s instanceof PreferenceStore)) {
                Log.e("Tomas-E", className + ".prtRefineCheckStartEndPos(): Unexpected Class <" + s.getClass().getSimpleName() + ">");
                continue;
            }

            PreferenceStore data = (PreferenceStore) s;
            // A limit not above the score disables the record: limit 10 with score 10 or 12 is
            // disabled, while limit 11 with score 10 is kept.
            if (data.getLimit() <= data.getScore()) {
                Log.e("Tomas-E", className + ".prtRefineCheckStartEndPos(): s.getEndPos() <= s.getStartPos()");
                Log.e("Tomas-E", className + ".prtRefineCheckStartEndPos(): s = " + s);
                Date t = new Date();
                // The timestamp changes only when the flag flips, so records that were already
                // disabled keep their original time.
                if (!s.mDisabled) {
                    s.mDisabled = true;
                    s.setTimestamp(t);
                }
            }
        }
    }

    public void saveToPref(
            @NonNull AppContext appContext,
            @NonNull String suffix) {

        String className = getClass().getSimpleName();
        // Writes the whole list as a JSON array. A JSONException is only logged, and the stored
        // value is left unchanged.
        try {
            String data = toJsonArray().toString();
            String key = SyncUtil.buildSyncKey(suffix, mPrefKey);
            appContext.saveString(key, data);
        }
        catch (JSONException e) {
            Log.e("Tomas-E", className + ".toPref(): e = " + e);
        }
    }

    @Nullable
    public final S findBySid(@NonNull String sid) {

        // An empty sid never matches, so records with no syncId are never found here or treated as
        // duplicates.
        if (sid.isEmpty()) {
            return null;
        }

        for (S s : this) {
            if (sid.equals(s.syncId)) {
                return s;
            }
        }

        return null;
    }

    /**
     * 依後方資訊更新目前資料
     *
     * 雲端已刪除的資料, 本地也一併移除.
     *
     * @param info 需要取得遠端 ReadingSettings 資料
     */
    public void updateFromCloud(@NonNull Account info) {

        //
        // 取得後方雲端的最新資料, 同 sid 只保留較新者
        //
        List<Account.Entry> selList = getMostSignificantList(info.dataList);

        //
        // 同步處理後方雲端的資料
        //
        mCloudDataList.clear();
        // Snapshots of every local record come first, so mCloudDataList starts as the local view,
        // and server entries then overwrite the ones they match by sid.
        for (S d : this) {
            mCloudDataList.add((D) d.createCloudData());
        }

        for (Account.Entry sel : selList) {

            // 依後方的 Sid 在 mItems 尋找符合的物件
            S d = findBySid(sel.sId);

            // A server entry whose sid matches a local record updates that record in place, and
            // the cloud data it returns replaces the snapshot with the same sid. A null result
            // leaves the snapshot as it was.
            if (d != null){
                // 更新本地的項目
                try {
                    D cloudData = (D) d.fromSelSyncResult(sel);
                    if (cloudData != null) {
                        // 以相同 sid 的雲端資料取代
                        boolean replaced = false;
                        for (int i = 0; i < mCloudDataList.size(); i++) {
                            D old = mCloudDataList.get(i);
                            if (old != null && old.sid.equals(cloudData.sid)) {
                                mCloudDataList.set(i, cloudData);
                                replaced = true;
                                break;
                            }
                        }
                        // A missing snapshot with that sid is only logged, and the returned cloud
                        // data is then not stored.
                        if (!replaced) {
                            Log.e("Tomas-E", "AbsSyncList.updateFromCloud(): !mCloudDataList.replaceWithSid(cloudData)");
                            Log.e("Tomas-E", "AbsSyncList.updateFromCloud(): sync = " + d);
                        }
                    }
                }
                catch (AbsCloudData.ConvertSyncSelResultException e) {
                    Log.e("Tomas-E", "AbsSyncList.updateFromCloud(): e = " + e);
                }
            }
            else {
                // 加入新項目
                S s = createElement();
                // The new record is added only if conversion does not throw. It is added even when
                // no cloud data comes back, in which case no snapshot is stored for it.
                try {
                    D cloudData = (D) s.fromSelSyncResult(sel);
                    if (cloudData != null) {
                        mCloudDataList.add(cloudData);
                    }
                    add(s);
                }
                catch (AbsCloudData.ConvertSyncSelResultException e) {
                    Log.e("Tomas-E", "AbsSyncList.updateFromCloud(): e = " + e);
                }
            }
        }

        //
        // 同步的雲端資料，有在雲端刪除本地也一併刪除
        //
        for (D cloudData : mCloudDataList) {
            // A deleted server record removes the matching local record. findBySid returns only
            // the first match, and refine normally leaves at most one record per sid. The cloud
            // data itself stays in mCloudDataList.
            if (cloudData.deleted) {
                S s = findBySid(cloudData.sid);
                if (s != null) {
                    remove(s);
                }
            }
        }
    }

    /**
     * 取得後方傳回的最新資料集合
     */
    private List<Account.Entry> getMostSignificantList(
            @NonNull List<Account.Entry> src) {

        List<Account.Entry> result = new Account.AccountList();

        // Entries with an empty sId are never compared, so all of them are kept.
        for(Account.Entry data1 : src) {

            String sid = data1.sId;

            // 檢查重複, 找出資料比較新者
            Account.Entry data2 = null;
            if (!sid.isEmpty()) {
                for (Account.Entry sel : result) {
                    if (sid.equals(sel.sId)) {
                        data2 = sel;
                        break;
                    }
                }
            }

            if (data2 == null) {
                // 沒有符合, 直接加入
                result.add(data1);
                continue;
            }

            Log.d("Tomas-D", "------------------------------------------------");
            Log.d("Tomas-D", "getMostSignificantList(): data1 = " + data1);
            Log.d("Tomas-D", "getMostSignificantList(): data2 = " + data2);

            // Only a strictly newer timestamp replaces the kept entry, and the newer one moves to
            // the end. Example: sid 7 at 100, then 150, then 150 again leaves the first 150 entry.
            if (data2.getAppTimestampLong() < data1.getAppTimestampLong()) {
                // 有符合，但資料較新， 移除舊的
                result.remove(data2);
                // 將較新的加入清單
                result.add(data1);
            }
            else {
                // 有符合, 且清單內的資料較新, 捨棄不使用
            }
        }

        return result;
    }

    /**
     * 判斷本地資料是否需要上傳
     * <ol>
     * <li> sync.Sid == "": 沒有刪除則上傳</li>
     * <li> 找不到雲端資料: 記錄錯誤, 仍然上傳</li>
     * <li> 雲端資料已刪除: 不上傳</li>
     * <li> 本地已刪除: 上傳</li>
     * <li> 其他: 依 needsUpload() 決定</li>
     * </ol>
     */
    private boolean needUpload(@NonNull S local, @Nullable D cloudData) {

        boolean result;

        if (local.syncId.isEmpty()) {
            // 本地沒有 sid, 即表示雲端不存在. 沒有刪除視為新加, 有刪除則不處理
            result = !local.mDisabled;
        }
        else if (cloudData == null) {
            // This happens when mCloudDataList has no snapshot with the item's syncId, for
            // instance before updateFromCloud has filled it; the item is uploaded anyway.
            Log.e("Tomas-E", "needUpload(): cloudData == null");
            result = true;
        }
        else if (cloudData.deleted) {
            // 雲端物件已刪除, 不處理,
            result = false;
        }
        else {
            if (local.mDisabled) {
                // 只要是已經刪除的項目，都要同步刪掉
                result = true;
            }
            else {
                // 雲端已有項目, 需要依實際狀態決定是否更新
                result = local.needsUpload(cloudData);
            }
        }

        return result;
    }
}
