/*
 * ApiPara variant carrying a fixed key/value string pair next to the inherited parallel lists.
 */
package app.api2;

import androidx.annotation.NonNull;

public class StringApiPara extends ApiPara {
    @NonNull
    public final String key;
    @NonNull
    public final String value;

    public StringApiPara(@NonNull String _key, @NonNull String _value) {
        key = _key;
        value = _value;
    }
}
