/*
 * Click handler that turns the fragment's lend history into LibraryBook items and opens the lend
 * history list screen for the shelf title's library, with a formatted caption.
 */
package app.books.ui2;

import android.view.View;

import app.booklist.AbsSimpBookListAct;
import app.library2.LibraryBookList;
import app.library2.LibraryBook;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.LendHisListAct;

import java.util.ArrayList;
import java.util.Objects;

public class LendHistoryClickListener implements View.OnClickListener
{
	public final ShelfFragment.ShelfAdapter holder;

	public LendHistoryClickListener(final ShelfFragment.ShelfAdapter holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(final View v) {
		final LibraryBookList info = holder.fragment.lendHistory;
		// A missing history returns quietly, a null books list throws from requireNonNull, and an
		// empty list opens nothing.
		if(info == null) {
			return;
		}

		final ArrayList<LibraryBookList.LibraryBookInfo> hisList = info.books;
		Objects.requireNonNull(hisList);
		final ArrayList<LibraryBook> list = new ArrayList<>();
		for(final LibraryBookList.LibraryBookInfo entry : hisList) list.add(new LibraryBook(entry));

		if(list.size() == 0) {
			return;
		}

		AbsSimpBookListAct.start(holder.activity, LendHisListAct.class, holder.activity.shelfTitleCtl.library, null,
						holder.activity.getStringFormatted(R.string.the_record_saves), list);
	}
}
