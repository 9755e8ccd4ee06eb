package model;

import androidx.annotation.NonNull;

import app.api2.PagingState;

/**
 * 配额
 */
public class Quota extends PagingState {
    /**
     * 名称
     */
    public final @NonNull String name;
    /**
     * 单位
     */
    public final @NonNull String unit;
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
     * @param name   名称
     * @param unit   单位
     * @param count  数量
     * @param minVal 最小值
     * @param maxVal 最大值
     */
    public Quota(@NonNull String name, @NonNull String unit, int count, int minVal, int maxVal) {
        this.name = name;
        this.unit = unit;
        this.count = count;
        this.minValue = minVal;
        this.maxValue = maxVal;
    }

    /**
     * 创建单位为 "M"、最小值为 {@link Integer#MIN_VALUE} 的配额。
     *
     * @param title  名称
     * @param count  数量
     * @param maxVal 最大值
     */
    public static @NonNull Quota create(@NonNull String title, int count, int maxVal) {
        // With Integer.MIN_VALUE as the minimum, every int value passes a lower-bound check. The
        // unit is always "M".
        return new Quota(title, "M", count, Integer.MIN_VALUE, maxVal);
    }
}
