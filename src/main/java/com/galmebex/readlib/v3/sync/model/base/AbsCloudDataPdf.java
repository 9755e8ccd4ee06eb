/*
 * Adds a start location to the synced record, parsed as an integer after the base fields are
 * copied.
 */
package com.galmebex.readlib.v3.sync.model.base;

import android.util.Log;

import androidx.annotation.NonNull;

import app.json2.Account;

import app.util4.StringHelper;

/**
 * 線上同步資料, PDF 閱讀器使用的資訊
 */
public abstract class AbsCloudDataPdf extends AbsCloudData {

    /** 同步資料中的起始位置 */
    public int startLoc;

    // -----------------------------------------------------------------------------

    @Override
    public void fromSelSyncResult(@NonNull Account.Entry data)
            throws ConvertSyncSelResultException {

        super.fromSelSyncResult(data);

        // The base fields are already set when parsing fails. A value such as "12a", or a null
        // startLocation, raises NumberFormatException, which is logged and rethrown wrapped, so
        // callers see only ConvertSyncSelResultException.
        try {
            this.startLoc = Integer.parseInt(data.startLocation);
        }
        catch (NumberFormatException e) {
            Log.e("Tomas-E", "AbsCloudDataPdf.prtFromSelSyncResult(): e = " + e);
            Log.e("Tomas-E", "AbsCloudDataPdf.prtFromSelSyncResult(): data.getStartLoc() = " + data.startLocation);
            throw new ConvertSyncSelResultException(e);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return StringHelper.arrayToString(sid, modifiedTime, deleted, startLoc);
    }
}
