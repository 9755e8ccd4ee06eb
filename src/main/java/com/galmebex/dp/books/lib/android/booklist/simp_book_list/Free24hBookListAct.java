/*
 * Builds the header of a book-list section and reports the page to analytics under a path made
 * from the library and sort. The static binder sets the header text and sizes a background
 * drawable to the full screen width, keeping its aspect ratio. The inner adapter inflates that
 * header layout and binds it through the same binder with the activity's mHeaderText. Both
 * analytics methods skip the report, logging instead, when mSimpLib or mSort is null.
 */
package com.galmebex.dp.books.lib.android.booklist.simp_book_list;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;

import app.analytics.AnalyticsTracker;
import app.booklist.BookListSection;
import app.common.ContextUtils;
import app.model3.ListItem;
import app.store.path.StorePaths;
import app.ui.ViewAnimator;
import base.BaseActivity;

import java.util.List;

public abstract class Free24hBookListAct<A extends BookListSection> extends SimpBookListAct<A>
{
	public static final int POS = 0;

	/**
	 * Static so it can be called with any scene and header view. A missing text view is only
	 * logged and the image step still runs. A null drawable ends the method before the image view
	 * is looked up.
	 */
	static public void bindFree24hHeader(
		@NonNull BaseActivity<?> scene,
		@NonNull View headerView,
		@Nullable String headerText)
	{
		final TextView tvBookListHeader = headerView.findViewById(R.id.tvSimpBookListHeader);
		if (tvBookListHeader != null) tvBookListHeader.setText(headerText);
		else   Log.i("Sam-I", "onBindViewHolderHeaderFree24H(): tvSimpBookListHeader == null");

		final Drawable drawable = scene.getDrawableCompat(R.drawable.bg_24hrsexperience);
		if (drawable == null) return;
		final ImageView ivBackground = headerView.findViewById(R.id.ivBackground);
		if (ivBackground != null) {
			final DisplayMetrics dm = ContextUtils.getDisplayMetrics(headerView.getContext());
			final int imageWidth = dm.widthPixels;
			// keep the drawable's aspect ratio at full screen width
			final int imageHeight = (int) (((double) drawable.getMinimumHeight() / drawable.getMinimumWidth()) * imageWidth);
			// For example, a drawable with minimum size 750×300 on a 1080-pixel-wide screen gets
			// 300/750 × 1080 = 432 pixels of height, and the cast drops any fraction. The view is
			// sized before the drawable is set on it.
			ViewAnimator.setLayoutSize(ivBackground, imageWidth, imageHeight);
			ivBackground.setImageDrawable(drawable);
		}
		else Log.e("Sam-E", "onBindViewHolderHeaderFree24H(): ivBackground == null");
	}

/****************************************** Analytics **************************************************/
	@Override
	@Deprecated
	public void sendPageView()
	{
		// fillTemplate is given both fields with a template holding [libName] and [sortName]
		// placeholders, so a null in either ends the report here.
		if (mSimpLib == null) { Log.e("Sam-E", "prtSendPageView(): mSimpLib == null"); return; }
		if (mSort == null) { Log.e("Sam-E", "prtSendPageView(): mSort == null"); return; }

		final String templatePath = "[libName]/書城/[sortName]/推薦試閱24小時";
		final String path = AnalyticsTracker.fillTemplate(templatePath, mSimpLib, mSort);
		AnalyticsTracker.sendPageView2(app, path);
	}


	@Override
	public void logScreenView()
	{
		if (mSimpLib == null) { Log.e("Sam-E", "prtOnPageViewFa(): mSimpLib == null"); return; }
		if (mSort == null) { Log.e("Sam-E", "prtOnPageViewFa(): mSort == null"); return; }

		// Unlike sendPageView, the screen path comes from StorePaths.recommendPath and not from
		// the template string above.
		final String path = StorePaths.recommendPath(mSimpLib, mSort);
		logViewScreen(path);
	}

	/**
	 * Abstract, so concrete screens supply the rest of the section behaviour. This layer only
	 * fixes the header layout and routes header binding through bindFree24hHeader.
	 */
	public abstract class Free24hAdapter extends SectionAdapter
	{
		public Free24hAdapter(@NonNull List<? extends ListItem> list, @Nullable String headText)
		{ super(list, headText); }

		/**
		 * Passing parent with attachToRoot false gives the view layout params from the parent but
		 * leaves attaching it to the list.
		 */
		@Override
		public @Nullable View createHeaderView(@NonNull ViewGroup parent, @NonNull LayoutInflater inflater)
		{ return inflater.inflate(R.layout.simp_book_list_item_head_lib_sort_free_24h, parent, false); }

		@Override
		public void bindHeader(@NonNull View headerView)
		{ bindFree24hHeader(Free24hBookListAct.this, headerView, Free24hBookListAct.this.mHeaderText); }
	}
}
