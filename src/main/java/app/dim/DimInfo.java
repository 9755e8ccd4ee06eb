/*
 * Plain mutable value holder whose equals and hashCode cover all five fields. toString lists those
 * fields in the same order.
 */
package app.dim;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import app.util4.StringHelper;

public class DimInfo {
    public @Nullable Integer key;
    public boolean enabled;
    public int index;
    public float ratio;
    public int mode;

    @Override public boolean equals(final Object obj) {
        if (this == obj) return true;
        // The exact class must match, so an instance of a subclass never equals a DimInfo.
        if (obj == null || DimInfo.class != obj.getClass()) return false;
        final DimInfo dim = (DimInfo) obj;
        // The nullable key is compared with Objects.equals, so two null keys count as equal.
        return Objects.equals(key, dim.key) &&
                enabled == dim.enabled &&
                index == dim.index &&
                ratio == dim.ratio &&
                mode == dim.mode;
    }

    @Override public int hashCode() { return Objects.hash(key, enabled, index, ratio, mode); }

    @NonNull @Override public String toString() {
        return StringHelper.arrayToString(key, enabled, index, ratio, mode);
    }
}
