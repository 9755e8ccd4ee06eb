/*
 * Dialog button handler that clears the logout controller's showMsg flag and then has it re-check
 * whether to show the message, tagging where the call came from.
 */
package app.books.ui2;

import android.content.DialogInterface;

public class PositiveClickListener implements DialogInterface.OnClickListener
{
	public final ShelfFragment.LogoutMsgController owner;

	public PositiveClickListener(final ShelfFragment.LogoutMsgController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		owner.showMsg = false;
		ShelfFragment.LogoutMsgController.checkShowMsg(owner, "posListener.onClick()");
	}
}
