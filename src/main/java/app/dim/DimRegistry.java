/*
 * Holds shared static defaults: an empty KIND_REG_ONLY DimList and a default DimInfo. reset()
 * restores both in place, so any code holding these references sees the reset values.
 */
package app.dim;

import androidx.annotation.NonNull;

public class DimRegistry {

    public DimRegistry() {}

    @NonNull public static final DimList EMPTY_DIMS = new DimList(0, null);
    public static final @NonNull DimInfo DEFAULT_INFO = new DimInfo();

    /**
     * Reset Dim info
     */
    public static void reset() {
        // Fields are reset on the existing object instead of replacing it, because DEFAULT_INFO is
        // final and shared.
        DimInfo info = DEFAULT_INFO;
        info.key = null;
        info.enabled = false;
        info.index = 0;
        info.ratio = 0.0F;
        info.mode = 0;
        // clear() is not blocked by the add() refusal, so it empties the list.
        EMPTY_DIMS.clear();
    }
}
