package model;

import androidx.annotation.NonNull;

import app.api2.PagingState;

/**
 * 配额
 */
public class Quota extends PagingState {
    /**
     * 图书馆 uid
     */
    public final @NonNull String libUid;
    /**
     * 分类（"B"、"M" 或 "N"）
     */
    public final @NonNull String sort;
    /**
     * 数量
     */
    public final int count;
    /**
     * 最小值
     */
    public final int minValue;
    /**
     * 最大值
     */
    public final int maxValue;

    /**
     * 构造配额
     *
     * @param libUid 图书馆 uid
     * @param sort   分类
     * @param count  数量
     * @param minVal 最小值
     * @param maxVal 最大值
     */
    public Quota(@NonNull String libUid, @NonNull String sort, int count, int minVal, int maxVal) {
        this.libUid = libUid;
        this.sort = sort;
        this.count = count;
        this.minValue = minVal;
        this.maxValue = maxVal;
    }

    /**
     * 创建分类为 "M"、最小值为 {@link Integer#MIN_VALUE} 的配额。
     *
     * @param libUid 图书馆 uid
     * @param count  数量
     * @param maxVal 最大值
     */
    public static @NonNull Quota create(@NonNull String libUid, int count, int maxVal) {
        // With Integer.MIN_VALUE as the minimum, every int value passes a lower-bound check. The
        // sort is always "M".
        return new Quota(libUid, "M", count, Integer.MIN_VALUE, maxVal);
    }
}
