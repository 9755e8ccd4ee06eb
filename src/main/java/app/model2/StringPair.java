/*
 * An immutable pair of two non-null strings, a key and a value, fixed once in the constructor.
 */
package app.model2;

import androidx.annotation.NonNull;

public class StringPair {
    @NonNull
    public final String key;
    @NonNull
    public final String value;

    public StringPair(@NonNull String key, @NonNull String value) {
        this.key = key;
        this.value = value;
    }
}
