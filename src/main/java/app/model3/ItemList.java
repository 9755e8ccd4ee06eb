/*
 * An ArrayList of identifiable items, filled at construction by copying a collection's elements in
 * that collection's iteration order.
 */
package app.model3;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ordered list of {@link Identifiable} items.
 */
@SuppressWarnings("serial")
public class ItemList extends ArrayList<Identifiable>
{
    // -----------------------------------------------------------------------------------
    public ItemList(@NonNull Collection<? extends Identifiable> data)
    {
        super(data);
    }
}
