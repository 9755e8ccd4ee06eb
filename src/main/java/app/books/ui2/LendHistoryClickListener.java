package app.books.ui2;

import android.view.View;

import app.booklist.AbsSimpBookListAct;
import app.library2.LendHisInfo;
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
		final LendHisInfo info = holder.fragment.lendHistory;
		if(info == null) {
			return;
		}

		final ArrayList<LendHisInfo.Entry> hisList = info.history;
		Objects.requireNonNull(hisList);
		final ArrayList<LibraryBook> list = new ArrayList<>();
		// Every history entry is kept, with no library filter, unlike the booking and favourite
		// lists.
		for(final LendHisInfo.Entry entry : hisList) list.add(new LibraryBook(entry));

		// Empty history opens nothing.
		if(list.size() == 0) {
			return;
		}

		final int mode = LendHisListAct.mode;
		// Opened without a request code. The caption comes from a string resource.
		AbsSimpBookListAct.open(holder.activity, LendHisListAct.class, holder.activity.shelfTitleCtl.library, null,
						holder.activity.getStringFormatted(R.string.the_record_saves), list);
	}
}
