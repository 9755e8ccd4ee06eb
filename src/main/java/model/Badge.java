package model;

import androidx.annotation.NonNull;

import app.api2.PagingState;

/**
 * 徽章
 */
public class Badge extends PagingState {
    /**
     * 图书馆 uid
     */
    public final @NonNull String libUid;
    public final int themeId;
    public final int tagId;

    /**
     * 构造徽章
     *
     * @param libUid  图书馆 uid
     * @param themeId 主题 id
     * @param tagId   标签 id
     */
    public Badge(@NonNull String libUid, int themeId, int tagId) {
        // No ordering between themeId and tagId is enforced, so callers must pass them in the
        // intended order.
        this.libUid = libUid;
        this.themeId = themeId;
        this.tagId = tagId;
    }
}
