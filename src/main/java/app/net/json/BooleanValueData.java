/*
 * A PaddedList of Booleans whose newly created elements are false; both constructors pass straight
 * to the base class.
 */
package app.net.json;

import androidx.annotation.NonNull;

import app.json.PaddedList;

public class BooleanValueData extends PaddedList<Boolean> {
    public BooleanValueData() {
        super();
    }

    public BooleanValueData(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public @NonNull
    Boolean newElement() {
        return false;
    }
}
