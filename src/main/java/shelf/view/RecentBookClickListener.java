/*
 * Opens a recently read book when its row is clicked. The holder must be a
 * ShelfFragment.RecentBookView. Only a binder that is a ShelfFragment.ShelfBookItem leads to any
 * action: first the book event and the book action are logged, then openBook2 opens the book.
 */
package shelf.view;

import android.view.View;

import app.books.ui2.ShelfFragment;
import app.shelf.EpubShelfBook;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

public class RecentBookClickListener implements View.OnClickListener {
    public final BookViewHolder holder;
    public final BookViewHolder.BookCallbacks binder;
    public RecentBookClickListener(BookViewHolder paHolder, BookViewHolder.BookCallbacks paBinder) {
        this.holder = paHolder;
        this.binder = paBinder;
    }

    @SuppressWarnings("ConstantConditions")
    @Override public void onClick(View v) {
        // Any other holder type makes this cast throw ClassCastException on click.
        ShelfFragment.RecentBookView mrHolder = (ShelfFragment.RecentBookView) holder;
        ShelfFragment mrFrag = mrHolder.shelfFragment;
        MainAct2b mrAct = mrFrag.getBaseActivity();
        // When there is no activity, the click does nothing.
        if (mrAct != null) {
            if (binder instanceof ShelfFragment.ShelfBookItem) {
                EpubShelfBook mrShelfBook = ((ShelfFragment.ShelfBookItem) binder).book;
                mrAct.logBookEvent("recently", mrShelfBook);
                mrFrag.logBookAction(mrAct, mrShelfBook.book, "最近閱讀");
                mrAct.openBook2(mrShelfBook);
            }
        }
    }
}
