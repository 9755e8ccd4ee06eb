/*
 * Click handler that calls openSelLibAct(9, false) on the fragment's base activity, and does
 * nothing when there is none.
 */
package app.books.ui2;

import android.view.View;

import com.galmebex.dp.books.lib.android.main.MainAct2b;

public class ModeClickListener implements View.OnClickListener
{
	public final ShelfFragment.NotLoginView owner;

	public ModeClickListener(final ShelfFragment.NotLoginView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final View v) {
		if(owner.fragment.getBaseActivity() != null) owner.fragment.getBaseActivity().openSelLibAct(9, false);
	}
}
