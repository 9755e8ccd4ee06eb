/*
 * Holds one DimList, created with the arguments 3 and null when the holder is constructed.
 */
package app.model2;

import androidx.annotation.NonNull;

import app.dim.DimList;

public class CacheHolder {
    @NonNull
    public final DimList defaults;

    public CacheHolder() {
        this.defaults = new DimList(3, null);
    }
}
