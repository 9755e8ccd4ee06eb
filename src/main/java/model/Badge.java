package model;

import androidx.annotation.NonNull;

import app.api2.PagingState;

/**
 * 徽章
 */
public class Badge extends PagingState {
    /**
     * 标签
     */
    public final @NonNull String label;
    public final int low;
    public final int high;

    /**
     * 构造徽章
     *
     * @param label 标签
     * @param low   第一个整数值
     * @param high  第二个整数值
     */
    public Badge(@NonNull String label, int low, int high) {
        // No ordering between low and high is enforced, so callers must pass them in the intended
        // order.
        this.label = label;
        this.low = low;
        this.high = high;
    }
}
