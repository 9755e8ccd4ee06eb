/*
 * Forwards a long click on a bound book row to the holder's onBookLongClick, with the row view and
 * book captured at bind time, and returns the holder's result as the consumed flag.
 */
package app.booklist;

import android.view.View;

public class ItemLongClickListener implements View.OnLongClickListener {
    public final BookListController.BookAdapter adapter;
    public final View view;
    public final app.model3.ListItem book;

    public ItemLongClickListener(final BookListController.BookAdapter adapter, final View view, final app.model3.ListItem book) {
        this.adapter = adapter;
        this.view = view;
        this.book = book;
    }

    @Override
    public boolean onLongClick(final View v) {
        return adapter.getController().holder.onBookLongClick(view,  book);
    }
}
