/*
 * Click handler for one book row. It passes the row's book to the section's onBookSelected,
 * reaching the section through the adapter, and a row without a book only logs an error.
 */
package app.booklist;

import android.util.Log;
import android.view.View;

import app.model3.ListItem;

public class ItemClickListener implements View.OnClickListener {

    public final BookListSection.BookListAdapter adapter;
    public final BookListSection.BookItem item;

    public ItemClickListener(BookListSection.BookListAdapter adapter, BookListSection.BookItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View itemView) {
        ListItem book = item.item;
        if (book != null) {
            adapter.getSection().onBookSelected(book);
        } else {
            Log.e("Eric-E", "itemView.onClick(): item.getBaseBook() == null");
        }
    }
}
