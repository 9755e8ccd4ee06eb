/*
 * Click handler for rows of the default library list. It reads the row position from the holder at
 * click time, not bind time, looks that entry up with LibraryResult.findLibrary and passes the
 * result to SelLibAct.onLibraryClicked.
 */
package app.melvatix;

import android.view.View;

import app.library2.LibraryResult;
import app.ui2.ItemViewHolder;

import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

public class CustomerItemClickListener implements View.OnClickListener {
    public final LibraryListFragment.LibraryAdapter adapter;
    public final ItemViewHolder holder;

    public CustomerItemClickListener(LibraryListFragment.LibraryAdapter libraryAdapter, ItemViewHolder itemViewHolder) {
        this.adapter = libraryAdapter;
        this.holder = itemViewHolder;
    }

    @Override
    public void onClick(View view) {
        LibraryResult.Library findLibrary = LibraryResult.findLibrary(this.adapter.activity.app, this.adapter.defaultLibs.get(this.holder.getAdapterPosition()));
        // Once the fragment is detached from its activity, the click does nothing.
        if (this.adapter.fragment.getBaseActivity() != null) {
            ((SelLibAct) this.adapter.fragment.getBaseActivity()).onLibraryClicked(findLibrary);
        }
    }
}
