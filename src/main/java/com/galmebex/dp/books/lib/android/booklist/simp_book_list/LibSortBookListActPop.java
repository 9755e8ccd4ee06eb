/*
 * Shows a library category's 熱門借閱 list. createAdapter builds a PopAdapter over mBookList with
 * mSort as header text. Tapping an enabled book records a collection view and then opens the
 * book-detail screen. Each of page-view, screen-view and click handling returns early with a log
 * line if mSimpLib or mSort is null.
 */
package com.galmebex.dp.books.lib.android.booklist.simp_book_list;

import android.util.Log;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsTracker;
import app.booklist.BookListSection;
import app.library.LibraryItem;
import app.model3.ListItem;
import app.util3.UrlTemplates;

import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;

import java.util.List;

public class LibSortBookListActPop extends SimpBookListAct<BookListSection>
{
	@Override
	@NonNull
	public BookListSection createAdapter() { return new PopAdapter(mBookList, mSort); }
/****************************************** Analytics **************************************************/
	@Override
	@Deprecated
	public void sendPageView()
	{
		if (mSimpLib == null) { Log.e("Sam-E", "prtSendPageView(): mSimpLib == null"); return; }
		if (mSort == null) { Log.e("Sam-E", "prtSendPageView(): mSort == null"); return; }

		final String templatePath = "[libName]/書城/[sortName]/熱門借閱";
		final String path = AnalyticsTracker.fillTemplate(templatePath, mSimpLib, mSort);
		AnalyticsTracker.sendPageView2(app, path);
	}


	@Override
	public void logScreenView()
	{
		if (mSimpLib == null) { Log.e("Sam-E", "prtOnPageViewFa(): mSimpLib == null"); return; }
		if (mSort == null) { Log.e("Sam-E", "prtOnPageViewFa(): mSort == null"); return; }

		// The leading slash differs from the sendPageView template, and the path is filled by
		// UrlTemplates.replaceLibName rather than fillTemplate.
		final String templatePath = "/[libName]/書城/[sortName]/熱門借閱";
		final String path = UrlTemplates.replaceLibName(templatePath, mSimpLib, mSort);
		logViewScreen(path);
	}


	public static final int POS = 0;
	public class PopAdapter extends SectionAdapter
	{
		/**
		 * Only list and sort reach the superclass, so sort
		 * becomes the header text.
		 */
		public PopAdapter(List<? extends ListItem> list, String sort) { super(list, sort); }
		@Override
		public void onBookSelected(@NonNull ListItem book)
		{
			if (mSimpLib == null) { Log.e("Sam-E", "prtOnClickBook(): mSimpLib == null"); return; }
			if (mSort == null) { Log.e("Sam-E", "prtOnClickBook(): mSort == null"); return; }
			// A disabled item is logged with its class name and value and then ignored: no
			// analytics event and no navigation.
			if (!book.isEnabled())
			{
				Log.e("Sam-E", "prtOnClickBook(): !baseBook.supportItemsId()");
				Log.e("Sam-E", "prtOnClickBook(): baseBook.getClass().getName() = " + book.getClass().getName());
				Log.e("Sam-E", "prtOnClickBook(): baseBook = " + book);
				return;
			}

			// Repeats logScreenView's template so both events report the same collection path.
			final String collectionPath = UrlTemplates.replaceLibName("/[libName]/書城/[sortName]/熱門借閱",
																	  mSimpLib, mSort);
			// The book URL is built from the title, while the detail screen is opened with
			// getSpacing() instead.
			final String bookUrl = UrlTemplates.buildBookUrl(mSimpLib, mSort, book.getTitle());
			logViewCollection(collectionPath, bookUrl);

			// Launches the detail screen with an empty string in the third position and false as
			// the last argument.
			BookDtlAct2b.launch(LibSortBookListActPop.this, mSimpLib, "", mSort, book.getSpacing(), false);
		}
	}
}
