/*
 * Base record for a synced item read back from the server: its id, its last change time in
 * milliseconds and its deleted flag. fromSelSyncResult fills these from an Account.Entry, and
 * subclasses extend it.
 */
package com.galmebex.readlib.v3.sync.model.base;

import androidx.annotation.NonNull;

import app.json2.Account;

/**
 * 線上同步資料的基礎類別
 */
public abstract class AbsCloudData {

    /** 資料唯一識別碼 */
    @NonNull
    public String  sid = "";

    /** 最後更新時間, 單位毫秒 */
    public long modifiedTime;

    /** 是否已經被刪除 */
    public boolean deleted;

    /**
     * 複製同步資料
     *
     * @param sel 遠端讀取的資料
     */
    public void fromSelSyncResult(@NonNull Account.Entry sel)
            throws ConvertSyncSelResultException {

        this.sid = sel.sId;
        // The entry's timestamp is in seconds, so 1500 becomes 1,500,000 ms.
        this.modifiedTime = sel.getAppTimestampLong() * 1000L;
        this.deleted = sel.isDisabled();
    }

    // -----------------------------------------------------------------------------

    public static class ConvertSyncSelResultException extends Exception {

        public ConvertSyncSelResultException(String msg) {
            super(msg);
        }

        public ConvertSyncSelResultException(Throwable x) {
            super(x);
        }
    }

}
