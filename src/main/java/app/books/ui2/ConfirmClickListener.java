/*
 * Dialog button handler that looks up the account owning the shelf book's uid and starts the login
 * flow for it with request code 5 and false, whichever button fired.
 */
package app.books.ui2;

import android.content.DialogInterface;

import app.action.CookieHelper;
import app.library.LibraryItem;
import app.library2.LibraryResult;
import app.shelf.EpubShelfBook;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

public class ConfirmClickListener implements DialogInterface.OnClickListener
{
	public final MainAct2b activity;
	public final EpubShelfBook item;

	public ConfirmClickListener(final MainAct2b activity, final EpubShelfBook item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		final LibraryItem acct = LibraryResult.accountOf(activity.app, item.uid);
		CookieHelper.startLogin(activity, acct, 5, false);
	}
}
