package app.list;

import androidx.annotation.Nullable;

import app.model3.ListItem;

/**
 * One row of a book list: its row type (header, book, loading) and the book it shows, if any.
 */
public class ListItemBase {
    public final int viewType;
    @Nullable public final ListItem book;

    public ListItemBase(int viewType, @Nullable ListItem book) {
        this.viewType = viewType;
        this.book = book;
    }
}
