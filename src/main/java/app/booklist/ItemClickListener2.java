/*
 * Forwards a click on a bound book row to the holder's onBookClick, passing the row view and book
 * captured at bind time rather than the clicked view.
 */
package app.booklist;

import android.view.View;

public class ItemClickListener2 implements View.OnClickListener {
    public final BookListController.BookAdapter adapter;
    public final View view;
    public final app.model3.ListItem book;

    public ItemClickListener2(final BookListController.BookAdapter adapter, final View view, final app.model3.ListItem book) {
        this.adapter = adapter;
        this.view = view;
        this.book = book;
    }

    @Override
    public void onClick(final View v) {
        adapter.getController().holder.onBookClick(view, book);
    }
}
