/*
 * Click handler that opens the shelf filter screen with the fragment's current filter state as the
 * "data" extra. It waits for a result under request code 4, and the screen slides in from the
 * right.
 */
package app.books.ui2;

import android.content.Intent;
import android.view.View;

import com.radaee.viewlib.R;
import com.galmebex.dp.books.lib.android.filter.ShelfFilterAct2b;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

public class ShelfFilterClickListener implements View.OnClickListener
{
	public final ShelfFragment.ShelfAdapter holder;

	public ShelfFilterClickListener(final ShelfFragment.ShelfAdapter holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(final View v) {
		final MainAct2b act = holder.activity;
		final ShelfFilterAct2b.FilterData data = holder.fragment.filterState;
		final Intent intent = new Intent(act, ShelfFilterAct2b.class);
		intent.putExtra("data", data);
		act.startActivityForResult(intent, 4);
		act.overridePendingTransition(R.anim.translate_in_from_right_500, R.anim.steady);
	}
}
