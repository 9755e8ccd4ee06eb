/*
 * Click handler for rows of a filtered library list. It holds the Library chosen at bind time and
 * forwards it to SelLibAct.onLibraryClicked.
 */
package app.melvatix;

import android.view.View;

import app.library2.LibraryResult;

import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

public class LibraryClickListener implements View.OnClickListener {
    public final LibraryListFragment.LibraryAdapter adapter;
    public final LibraryResult.Library library;

    public LibraryClickListener(LibraryListFragment.LibraryAdapter libraryAdapter, LibraryResult.Library library2) {
        this.adapter = libraryAdapter;
        this.library = library2;
    }

    @Override
    public void onClick(View view) {
        // A detached fragment has no activity, so the click is ignored.
        if (this.adapter.fragment.getBaseActivity() != null) {
            ((SelLibAct) this.adapter.fragment.getBaseActivity()).onLibraryClicked(this.library);
        }
    }
}
