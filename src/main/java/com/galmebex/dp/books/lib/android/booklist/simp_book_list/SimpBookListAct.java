/*
 * Base for simplified book-list screens tied to one library, typed on App and LibraryItem. It
 * sends a page view right after creation, binds the search view and activity title to mSimpLib,
 * and gives subclasses an adapter bound to the rvBookList recycler view. Subclasses must provide
 * sendPageView.
 */
package com.galmebex.dp.books.lib.android.booklist.simp_book_list;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;

import app.action.CookieHelper;
import app.booklist.AbsSimpBookListAct;
import app.booklist.BookListSection;
import app.library.LibraryItem;
import app.model3.ListItem;

import java.util.List;

public abstract class SimpBookListAct<A extends BookListSection> extends AbsSimpBookListAct<App, LibraryItem, A>
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// sendPageView runs only after super.onCreate. The versions shown skip the report when
		// mSimpLib or mSort is still null.
		super.onCreate(savedInstanceState);
		sendPageView();
	}
	@Deprecated
	abstract public void sendPageView();


	public abstract class SectionAdapter extends HeaderAdapter
	{
		@SuppressWarnings("rawtypes")
		public SectionAdapter(@NonNull List<? extends ListItem> list, @Nullable String headText)
		{
			// Looks up rvBookList on the enclosing activity, so an adapter should be built once
			// that view is in the layout.
			super(list, (RecyclerView) findViewById(R.id.rvBookList), headText);
		}
	}


	@Override
	public void setupSearchView()
	{
		// Without a library the search view is left unprocessed and only an error is logged.
		if (mSimpLib != null) CookieHelper.processSearchView(this, mSimpLib);
		else Log.e("Sam-E", "prtProcessViewIvSearch(): mSimpLib == null");
	}


	@Override
	public void updateTitle()
	{
		if (mSimpLib == null) { Log.e("Sam-E", "prtProcessViewTvActTitle(): mSimpLib == null"); return; }
		final TextView tvTitle = findViewById(R.id.tvActTitle);
		// tvActTitle has no null check, so every layout using this class needs that id.
		tvTitle.setText(mSimpLib.name);
	}
}
