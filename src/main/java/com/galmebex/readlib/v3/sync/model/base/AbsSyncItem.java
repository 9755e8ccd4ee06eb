/*
 * One local sync record tied to a book, with the hooks a sync list needs: building a cloud
 * snapshot of itself, deciding whether to upload against such a snapshot, and taking in a server
 * entry. Two comparators order records, one by reading page and one by sync id and then time.
 * AbsSyncList uses the second so that the newest copy of each sync id comes first.
 */
package com.galmebex.readlib.v3.sync.model.base;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Comparator;
import java.util.Date;

import app.json2.Account;

import app.sync2.SyncRecord;

/**
 * 代表一筆同步的資料
 */
public abstract class AbsSyncItem<D extends AbsCloudData> extends SyncRecord {

    /**
     * 初始化雲端資料
     *
     * @param type 同步資料的類型
     * @param bid  書目的 ID
     * @param time 最後修改時間
     */
    public AbsSyncItem(int type, @NonNull String bid, @Nullable Date time) {
        super(type, bid, time);
    }

    // -----------------------------------------------------------------------------

    @NonNull
    public abstract D createCloudData();

    // -----------------------------------------------------------------------------

    /**
     * 是否需要上傳到雲端
     */
    public abstract boolean needsUpload(@NonNull D cloudData);

    /**
     * 由雲端資料更新, 可能回傳 null
     */
    @Nullable
    public abstract D fromSelSyncResult(
            @NonNull Account.Entry sel)
            throws AbsCloudData.ConvertSyncSelResultException;

    /** 閱讀的頁碼, 用於排序 */
    public abstract int getPageIndex();

    public abstract int getPageCount();

    // ---------------------------------------------------------------------
    // 排序, 閱讀頁碼由小到大排序
    // ---------------------------------------------------------------------

    /**
     * 排序, 閱讀頁碼由小到大排序
     */
    public static class ComparatorPage implements Comparator {

        /**
         * A null on either side counts as equal instead of failing. Any non-null object other than
         * an AbsSyncItem throws ClassCastException.
         */
        @Override
        public int compare(Object o1, Object o2) {

            if (o1 == null || o2 == null) {
                Log.e("Tomas-E", "PrvComparatorPage(): o1 == null || o2 == null");
                return 0;
            }

            AbsSyncItem c1 = (AbsSyncItem) o1;
            AbsSyncItem c2 = (AbsSyncItem) o2;

            // Ascending order: page 3 sorts before page 7.
            return Integer.valueOf(c1.getPageIndex()).compareTo(c2.getPageIndex());
        }
    }

    // ---------------------------------------------------------------------
    // 排序, SID 較大 Timestamp 較新者優先
    // ---------------------------------------------------------------------

    /**
     * 排序, SID 較大 Timestamp 較新者優先, 由大到小排序
     */
    public static class ComparatorDesc implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {

            if (lhs == null || rhs == null) {
                Log.e("Tomas-E", "ComparatorDesc(): o1 == null || o2 == null");
                return 0;
            }

            AbsSyncItem c1 = (AbsSyncItem) lhs;
            AbsSyncItem c2 = (AbsSyncItem) rhs;

            // Sync ids compare as strings, not numbers, so "9" counts as larger than "10".
            // Reversing the operands gives descending order, which puts "9" first.
            int diff = c2.syncId.compareTo(c1.syncId);

            // For equal ids the later timestamp comes first: 200 s sorts before 100 s.
            if (diff == 0) {
                Long t1 = c1.getTimestampSeconds();
                Long t2 = c2.getTimestampSeconds();
                diff = t2.compareTo(t1);
            }

            return diff;
        }
    }

}
