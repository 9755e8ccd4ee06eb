/*
 * A sync record stored on its own in SharedPreferences as JSON, under a key built from a caller's
 * suffix and the record's bookId. loadFromPref and saveToPref must be given the same suffix to
 * read back what was written, and subclasses supply the conversion from an Account result.
 */
package com.galmebex.readlib.v3.sync.model.base;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import org.json.JSONException;

import app.json2.Account;

import app.util3.AppContext;

import app.sync2.SyncRecord;

import reader.sync.SyncUtil;

/**
 * 線上同步資料的基礎類別, 資料存放在 SharedPreferences
 */
public abstract class AbsPrefSyncItem extends SyncRecord {

    /**
     * 初始化雲端資料
     *
     * @param type    同步資料的類型
     * @param bookId  書目的 ID
     * @param modTime 最後修改時間
     */
    public AbsPrefSyncItem(int type, @NonNull String bookId, @Nullable Date modTime) {
        super(type, bookId, modTime);
    }

    // -----------------------------------------------------------------------------

    /**
     * 複製同步資料
     *
     * @param data 網路上同步的資訊
     */
    public abstract void fromSelSyncResult(
            @NonNull Account data)
            throws AbsCloudData.ConvertSyncSelResultException;

    // -----------------------------------------------------------------------------

    public boolean loadFromPref(@NonNull AppContext appContext,
            @NonNull String suffix) {

        // Returns false without touching the record when nothing is stored under the key;
        // otherwise the result is whatever fromJsonCont reports.
        String key = SyncUtil.buildSyncKey(suffix, bookId);
        String data = appContext.getPrefs().getString(key, null);
        if (data == null) {
            return false;
        }
        return fromJsonCont(data);
    }

    public void saveToPref(
            @NonNull AppContext appContext,
            @NonNull String suffix) {

        String className = getClass().getSimpleName();
        // A JSONException is only logged, so the stored value keeps its previous content and the
        // caller is not told.
        try {
            String data = toJson().toString();
            String key = SyncUtil.buildSyncKey(suffix, bookId);
            appContext.saveString(key, data);
        }
        catch (JSONException e) {
            Log.e("Tomas-E", className + ".toPref(): e = " + e);
        }
    }
}
