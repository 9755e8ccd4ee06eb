package app.books.ui2;

import android.view.View;

import com.galmebex.dp.books.lib.android.main.MainAct2b;

/**
 * Long-press handler that pops up the book menu for the pressed book, anchored to the stored view,
 * when the activity has a menu controller.
 */
public class LongClickNoteListener implements View.OnLongClickListener
{
	public final ShelfFragment.ShelfAdapter holder;
	public final ShelfFragment.ShelfBookItem book;
	public final View view;

	public LongClickNoteListener(final ShelfFragment.ShelfAdapter holder, final ShelfFragment.ShelfBookItem book, final View view) {
		this.holder = holder;
		this.book = book;
		this.view = view;
	}

	@Override
	public boolean onLongClick(final View v) {
		final MainAct2b.BookMenuCtl menuCtl = holder.activity.bookMenuCtl;
		if(menuCtl != null) MainAct2b.BookMenuCtl.popupBookMenu(menuCtl, book.entry, view);
		// Returns true even without a menu controller, so the long press is always consumed.
		return true;
	}
}
