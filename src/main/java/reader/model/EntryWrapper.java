/*
 * Wraps one non-null book item as a serializable entry. toString prints the concrete subclass's
 * simple name, then the item as rendered by StringHelper.arrayToString.
 */
package reader.model;

import androidx.annotation.NonNull;

import app.model.BookInfo;
import app.util4.StringHelper;

public abstract class EntryWrapper<L extends BookInfo> extends BaseEntry {

    @NonNull
    public final L item;

    public EntryWrapper(@NonNull L item) {
        this.item = item;
    }

    @NonNull
    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + "]" + StringHelper.arrayToString(item);
    }
}
