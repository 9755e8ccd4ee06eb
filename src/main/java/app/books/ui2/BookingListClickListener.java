/*
 * Click handler that gathers the user's booked books for the library chosen in the shelf title and
 * opens the booking list screen with them. Booking entries are kept only when their library uid
 * matches that library. Each book is wrapped with its library uid and the looked-up library name,
 * and the combined list is sorted before the screen starts.
 */
package app.books.ui2;

import android.view.View;

import app.action.CookieHelper;
import app.booklist.AbsSimpBookListAct;
import app.library.LibraryItem;
import app.library2.LibraryResult;
import app.library2.LocalFavorite;
import app.library2.LibraryData;
import app.util3.AppContext;
import com.radaee.viewlib.R;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.BookingBookListAct;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

public class BookingListClickListener implements View.OnClickListener
{
	public final ShelfFragment.ShelfAdapter holder;

	public BookingListClickListener(final ShelfFragment.ShelfAdapter holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(final View v) {
		final LibraryData info = holder.fragment.userData;
		// Nothing happens until the fragment has user data loaded.
		if(info == null) return;

		final ArrayList<LibraryData.BookingEntry> bookingEntries = info.bookings;

		final MainAct2b act = holder.activity;
		final AppContext app = act.app;
		final LibraryItem titleLib = act.shelfTitleCtl.library;
		Objects.requireNonNull(bookingEntries);
		final ArrayList<LocalFavorite> list = new ArrayList<>();
		for(final LibraryData.BookingEntry e : bookingEntries) {
			if(CookieHelper.isSameLibrary(titleLib, e.libUid)) {
				// The library is looked up once per matching entry, and its name is shared by all
				// of that entry's books.
				final LibraryResult.Library lib = LibraryResult.lookupLibrary(app, e.libUid, "");
				for(final Iterator<LibraryData.BookingBook> iterator = e.books.iterator(); iterator.hasNext();) {
					list.add(new LocalFavorite(iterator.next(), e.libUid, lib.libName));
				}
			}
		}

		Collections.sort(list);

		// An empty result opens no screen; request code 2 lets the activity tell this screen's
		// result apart from others.
		if(list.size() == 0) return;

		act.startActivityForResult(AbsSimpBookListAct.createIntent(act, BookingBookListAct.class, act.shelfTitleCtl.library, null, null, list), 2);
		act.overridePendingTransition(R.anim.translate_in_from_right_500, R.anim.steady);
	}
}
