/*
 * Click handler for a book on the shelf: when no item is found for the book it offers the download
 * format chooser if the network is up, otherwise it logs a borrowed event and opens the book.
 */
package app.books.ui2;

import android.view.View;

import app.common.ContextUtils;
import app.drawer.AdapterHost;
import app.ui2.UtilityKt;
import com.galmebex.dp.books.lib.android.R;

public class BorrowClickListener implements View.OnClickListener
{
	public final ShelfFragment.ShelfAdapter holder;
	public final ShelfFragment.ShelfBookItem book;
	public final View view;

	public BorrowClickListener(final ShelfFragment.ShelfAdapter holder, final ShelfFragment.ShelfBookItem book, final View view) {
		this.holder = holder;
		this.book = book;
		this.view = view;
	}

	@Override
	public void onClick(final View v) {
		final ShelfFragment.ShelfBookItem item = ShelfFragment.ShelfBookItem.getBookItem(book, holder.activity);
		// The lookup found no item, so the book must be downloaded first; without a network only a
		// reminder snackbar is shown and nothing else happens.
		if(item == null) {
			if(!ContextUtils.isNetworkAvailable(holder.fragment.getContext())) {
				UtilityKt.showSnackbarRes((AdapterHost)holder.activity, holder.activity.getMainLayout(), R.string.internet_connection, R.drawable.icon_remind_notice);
				return;
			}

			holder.activity.showDownloadFormat(book.entry, view, true);
			return;
		}

		holder.activity.logBookEvent("borrowed", book.entry);
		holder.fragment.logBookAction(holder.activity, book.entry.book, "\u5df2\u501f\u95b1");
		holder.activity.openBook2(book.entry);
	}
}
