/*
 * Dialog button handler that asks the shelf fragment to refresh its shelf for the stored activity,
 * passing false, whichever button was pressed.
 */
package app.books.ui2;

import android.content.DialogInterface;

import com.galmebex.dp.books.lib.android.main.MainAct2b;

public class ActionDialogListener implements DialogInterface.OnClickListener
{
	public final ShelfFragment handler;
	public final MainAct2b activity;

	public ActionDialogListener(final ShelfFragment handler, final MainAct2b activity) {
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		handler.refreshShelf(activity, false);
	}
}
