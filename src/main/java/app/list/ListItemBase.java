package app.list;

import androidx.annotation.Nullable;

import app.model3.ListItem;

/**
 * One row of a book list: its row type (header, book, loading) and the book it shows, if any.
 */
public class ListItemBase {
    public final int type;
    @Nullable public final ListItem item;

    public ListItemBase(int type, @Nullable ListItem item) {
        this.type = type;
        this.item = item;
    }
}
