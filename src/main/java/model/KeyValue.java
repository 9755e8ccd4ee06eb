package model;

import androidx.annotation.NonNull;

import app.api2.PagingState;

/**
 * 键值对
 */
public class KeyValue extends PagingState {
    /**
     * 键
     */
    public final @NonNull String key;
    /**
     * 值
     */
    public final @NonNull String value;

    /**
     * 构造键值对
     *
     * @param value 值
     * @param key   键
     */
    public KeyValue(@NonNull String value, @NonNull String key) {
        // The argument order is value first and key second.
        this.key = key;
        this.value = value;
    }
}
