/*
 * Click handler that collects the user's favourite books for the library chosen in the shelf title
 * and opens the favourites list screen with them. Each book is wrapped with its account item and
 * account name, and the list is sorted first.
 */
package app.books.ui2;

import android.view.View;

import app.action.CookieHelper;
import app.booklist.AbsSimpBookListAct;
import app.library.LibraryItem;
import app.library2.LibraryResult;
import app.library2.LibraryData;
import app.util3.AppContext;
import com.radaee.viewlib.R;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.FavListAct;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import app.library2.JsonFavorite;

public class FavListClickListener implements View.OnClickListener
{
	public final ShelfFragment.ShelfAdapter holder;

	public FavListClickListener(final ShelfFragment.ShelfAdapter holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(final View v) {
		final LibraryData info = holder.fragment.userData;
		// Does nothing until the fragment holds user data.
		if(info == null) {
			return;
		}

		final ArrayList<LibraryData.FavoriteEntry> bookingEntries = info.favorites;

		final MainAct2b act = holder.activity;
		final AppContext app = act.app;
		final LibraryItem titleLib = act.shelfTitleCtl.library;
		// Null favourites throw here instead of yielding an empty list.
		Objects.requireNonNull(bookingEntries);

		final ArrayList<JsonFavorite> list = new ArrayList<>();
		for(final LibraryData.FavoriteEntry e : bookingEntries) {
			if(CookieHelper.isSameLibrary(titleLib, e.uid)) {
				// The account item is looked up once per matching entry and is passed to each of
				// that entry's books.
				final LibraryItem lib = LibraryResult.accountOf(app, e.uid);
				for(final Iterator<LibraryData.FavoriteBook> iterator = e.books.iterator(); iterator.hasNext();) {
					list.add(new JsonFavorite(lib, e.account, iterator.next()));
				}
			}
		}

		Collections.sort(list);

		// An empty list opens no screen; request code 3 lets the activity identify this screen's
		// result. The slide-in animation is the same one the booking list uses.
		if(list.size() == 0) {
			return;
		}

		act.startActivityForResult(AbsSimpBookListAct.createIntent(act, FavListAct.class, act.shelfTitleCtl.library, null, null, list), 3);
		act.overridePendingTransition(R.anim.translate_in_from_right_500, R.anim.steady);
	}
}
