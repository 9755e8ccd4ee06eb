/*
 * Mutable generic pair with public fields, a both-values equality check, and a string form of the
 * two values.
 */
package app.math;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util4.StringHelper;

public class Pair<V> {

    @NonNull public V first;
    @NonNull public V second;

    public Pair(@NonNull V arg1, @NonNull V arg2) {
        this.first = arg1;
        this.second = arg2;
    }

    /**
     * Both fields are compared with equals, so in a Pair<Number> an Integer 1 and a Float 1.0f do
     * not match; a null argument gives false.
     */
    public boolean sameValues(@Nullable final Pair<V> obj) {
        boolean result = false;

        if (obj == null) {
            return false;
        }

        if (this.first.equals(obj.first) && this.second.equals(obj.second)) {
            result = true;
        }

        return result;
    }

    @Override @NonNull
    public String toString() {
        return StringHelper.arrayToString(
                first, second
        );
    }
}
