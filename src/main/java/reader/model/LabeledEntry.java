/*
 * Adds a fixed, non-null label to a wrapped book item and returns it as the Labeled contract's
 * label. toString prints the subclass name followed by both the item and the label.
 */
package reader.model;

import androidx.annotation.NonNull;

import app.model.BookInfo;
import app.util4.StringHelper;

@SuppressWarnings("WeakerAccess")
public abstract class LabeledEntry<L extends BookInfo> extends EntryWrapper<L> implements BaseEntry.Labeled {

    @NonNull
    public final String label;

    public LabeledEntry(@NonNull L item, @NonNull String label) {
        super(item);
        this.label = label;
    }

    @NonNull
    @Override
    public String getLabel() {
        return label;
    }

    @NonNull
    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + "]" + StringHelper.arrayToString(item, label);
    }
}
