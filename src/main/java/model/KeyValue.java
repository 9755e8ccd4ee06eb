package model;

import androidx.annotation.NonNull;

import app.api2.PagingState;

/**
 * 键值对
 */
public class KeyValue extends PagingState {
    /**
     * 搜索关键字
     */
    public final @NonNull String keyword;
    /**
     * 图书馆 uid
     */
    public final @NonNull String libUid;

    /**
     * 构造键值对
     *
     * @param libUid  图书馆 uid
     * @param keyword 搜索关键字
     */
    public KeyValue(@NonNull String libUid, @NonNull String keyword) {
        // The argument order is libUid first and keyword second.
        this.keyword = keyword;
        this.libUid = libUid;
    }
}
