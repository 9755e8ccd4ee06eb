/*
 * Click handler for one list item: it casts its adapter to BookDtlFrag.DtlBookListAdapter and
 * passes the item to handleClick.
 */
package app.ui2;

import android.view.View;

import app.books.ui.BookDtlFrag;
import app.model3.ListItem;

public class BookDtlClickListener implements View.OnClickListener {
    public final BookListAdapter owner;
    public final ListItem book;

    public BookDtlClickListener(BookListAdapter _owner,
                                ListItem _book
    ) {
        owner = _owner;
        book = _book;
    }

    @Override
    public void onClick(View v) {
        final BookDtlFrag.DtlBookListAdapter adapter = (BookDtlFrag.DtlBookListAdapter) owner;
        adapter.handleClick(book);
    }
}
