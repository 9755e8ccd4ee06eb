/*
 * Search button handler in a title bar. It picks the library shown by the title, builds a new
 * BookSearchView in the activity's search container and binds it. A title of type 1 searches
 * across all libraries; any other type searches the single library shown.
 */
package com.galmebex.dp.books.lib.android.main;

import android.util.Log;
import android.view.View;

import app.booksearch.BookSearchView;
import app.library.LibraryItem;
import app.search.SearchController.SearchState;

import com.galmebex.dp.books.lib.android.R;

public class SearchClickListener implements View.OnClickListener {
    public final MainAct2b.TitleHolder holder;

    public SearchClickListener(MainAct2b.TitleHolder owner) {
        holder = owner;
    }

    @Override
    public void onClick(final View view) {
        holder.activity.hideBookMenus();
        // Type 1 reads the library from shelfTitleCtl, while other types read it from titleCtl.
        final boolean isAllLib = holder.titleType == 1;
        final LibraryItem selectedLib;
        if (isAllLib) {
            selectedLib = holder.activity.shelfTitleCtl.library;
        } else {
            selectedLib = holder.activity.titleCtl.library;
        }
        if (selectedLib == null) {
            Log.e("Mira-E", "ivSearch.onClick(): simpLib == null");
            return;
        }
        // Single-library searches start visible. All-library searches start pending and not
        // visible.
        final SearchState state = new SearchState();
        state.ready = true;
        state.visible = !isAllLib;
        state.pending = isAllLib;
        // Each click replaces activity.searchCtl with a fresh view, and bindViews runs before
        // bind.
        holder.activity.searchCtl = new BookSearchView(holder.activity,
                holder.activity.new SearchListener(isAllLib), R.id.rlSearch);
        holder.activity.searchCtl.bindViews();
        holder.activity.searchCtl.bind(selectedLib, isAllLib, state);
    }
}
