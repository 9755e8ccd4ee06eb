/*
 * Wraps a list of list items in one Serializable object. The constructor keeps the reference to
 * the list it is given, so later changes to that list show through the container.
 */
package app.model3;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

/**
 * A serializable holder for a list of {@link ListItem}s.
 */
@SuppressWarnings("serial")
public class ItemContainer implements Serializable
{
    // -----------------------------------------------------------------------------------
    @NonNull
    public final List<? extends ListItem> items;

    // -----------------------------------------------------------------------------------
    public ItemContainer(@NonNull List<? extends ListItem> items)
    {
        this.items = items;
    }
}
