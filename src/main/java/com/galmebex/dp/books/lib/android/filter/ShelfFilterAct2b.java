/*
 * Lets the user pick a shelf filter in three radio groups (download status, category and sort) and
 * hands the choice back to the caller. The choice lives in one FilterData whose three ints match
 * the IntTag numbers given to the rows. Click listeners and onOrderTypeChanged write into it as
 * the user acts. onCreate seeds it from a retained FilterSavedState or, failing that, from the
 * "data" intent extra. onDestroy stores it in the retained fragment, and goBack returns it under
 * the same "data" key with RESULT_OK.
 */
package com.galmebex.dp.books.lib.android.filter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;

import app.common.ContextUtils;
import app.filter2.ResetClickListener;
import app.filter2.SortFilterActivity;
import app.ui.fragment.SerializableModel;
import app.util4.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShelfFilterAct2b extends SortFilterActivity<App>
{
	/**
	 * Serializable so it can travel as an intent extra and inside FilterSavedState. Every field
	 * starts at 0, the first row of its group: all statuses, all categories, recently downloaded.
	 */
	public static class FilterData implements Serializable
	{
		public int status = 0;
		public int category  = 0;
		public int sort = 0;

		/**
		 * Copies the three values into this object instead of replacing it, so other references to
		 * it see the new values.
		 */
		public void copyFrom(@NonNull FilterData another)
		{
			this.status = another.status;
			this.category = another.category;
			this.sort = another.sort;
		}

		@Override @NonNull
		public String toString() { return StringHelper.arrayToString(status, category, sort); }
	}

	/**
	 * Carries the filter in the retained fragment's payload between onDestroy and a later
	 * onCreate.
	 */
	public static class FilterSavedState extends SerializableModel
	{
		@NonNull
		public FilterData filterData;

		/**
		 * The given FilterData is stored by reference, not copied.
		 */
		public FilterSavedState(FilterData fd) { filterData = fd; }

		@Override @NonNull
		public String toString() { return StringHelper.arrayToString(filterData); }
	}

	public static final int POS = 0;
	/**
	 * Replaced by the intent extra on a fresh start and updated in place on restore. onCreate
	 * never leaves it null because it falls back to a new instance.
	 */
	@NonNull public FilterData filterData = new FilterData();
	/**
	 * Stores the selection as given, with no range check, keeping sort in step with the order
	 * changes the superclass reports.
	 */
	@Override
	public void onOrderTypeChanged(int selection) { filterData.sort = selection; }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When a retained FilterSavedState comes back, its values win over the intent extra. The
		// cast expects the type that onDestroy stores.
		final FilterSavedState savedState = (FilterSavedState) this.takeRetainedTask();
		if (savedState == null)
		{
			filterData = (FilterData) getIntent().getSerializableExtra("data");
			// A missing extra is logged and replaced with defaults, so the rest of onCreate can
			// read filterData freely.
			if (filterData == null) { Log.e("Sam-E", "prvProcessIntent(): mData == null"); filterData = new FilterData(); }
		}
		else filterData.copyFrom(savedState.filterData);

		{
			final TextView tvActTitle = findViewById(R.id.tvActTitle);
			tvActTitle.setText(getStringFormatted(R.string.filter));
		}

		final int strokeColor = ContextCompat.getColor(this, R.color.C9);
		final int strokeColor_pressed = ContextCompat.getColor(this, R.color.C9_pressed);
		{
			final TextView tvClear = findViewById(R.id.tvReset);
			tvClear.setVisibility(View.VISIBLE);

			// Pressed comes first because ColorStateList takes the first matching state set. The
			// empty set matches every state, so placing it first would hide the pressed colour.
			final int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}};
			final int[] colors = new int[]{strokeColor_pressed, strokeColor};
			tvClear.setTextColor(new ColorStateList(states, colors));

			tvClear.setOnClickListener(new ResetClickListener(this));
		}

		final LinearLayout llOptions = findViewById(R.id.llOptions);
		{
			final String groupName = getStringFormatted(R.string.filter);
			final TextView headTV = (TextView) getThemedInflater().inflate(R.layout.v3_tv_filter_opt_group_name, llOptions, false);
			headTV.setText(groupName);
			llOptions.addView(headTV);
		}
		{
			final RelativeLayout headRL = (RelativeLayout) getThemedInflater().inflate(R.layout.v3_rl_filter_opt_group_name, llOptions, false);
			final TextView headTV = headRL.findViewById(R.id.tvOptGroupName);
			headTV.setText(getStringFormatted(R.string.download_status));
			llOptions.addView(headRL);
		}
		// Each group has its own list, shared by its listeners. Rows are added in tag order 0, 1,
		// 2, so list index and tag agree.
		final List<RadioButton> mStatusRadios = new ArrayList<>();
		{
			final OptionRow optionRow = createOptionRow(0, llOptions, getStringFormatted(R.string.all_filter), 0);
			llOptions.addView(optionRow.container);
			optionRow.radioButton.setTag(new IntTag(0));
			optionRow.radioButton.setOnClickListener(new StatusClickListener(mStatusRadios));
			mStatusRadios.add(optionRow.radioButton);
			// Kept so onReset can click this group's 'all' row.
			allStatusButton = optionRow.radioButton;
		}
		{
			final OptionRow optionRow = createOptionRow(0, llOptions, getStringFormatted(R.string.downloaded), 0);
			llOptions.addView(optionRow.container);
			optionRow.radioButton.setTag(new IntTag(1));
			optionRow.radioButton.setOnClickListener(new StatusClickListener(mStatusRadios));
			mStatusRadios.add(optionRow.radioButton);
		}
		{
			final OptionRow optionRow = createOptionRow(0, llOptions, getStringFormatted(R.string.unload), 0);
			llOptions.addView(optionRow.container);
			optionRow.radioButton.setTag(new IntTag(2));
			optionRow.radioButton.setOnClickListener(new StatusClickListener(mStatusRadios));
			mStatusRadios.add(optionRow.radioButton);
		}
		// Runs only after all status rows exist, so the saved value can select any of them.
		setDefaultRadio(mStatusRadios, filterData.status);
		{
			final RelativeLayout headRL = (RelativeLayout) getThemedInflater().inflate(R.layout.v3_rl_filter_opt_group_name, llOptions, false);
			final TextView headTV = headRL.findViewById(R.id.tvOptGroupName);
			headTV.setText(getStringFormatted(R.string.categories));
			llOptions.addView(headRL);
		}
		final List<RadioButton> mCategoryRadios = new ArrayList<>();
		{
			final OptionRow optionRow = createOptionRow(0, llOptions, getStringFormatted(R.string.all_filter), 0);
			llOptions.addView(optionRow.container);
			optionRow.radioButton.setTag(new IntTag(0));
			optionRow.radioButton.setOnClickListener(new CategoryClickListener(mCategoryRadios));
			mCategoryRadios.add(optionRow.radioButton);
			allCategoryButton = optionRow.radioButton;
		}
		{
			final OptionRow optionRow = createOptionRow(0, llOptions, getStringFormatted(R.string.ebooks), 0);
			llOptions.addView(optionRow.container);
			optionRow.radioButton.setTag(new IntTag(1));
			optionRow.radioButton.setOnClickListener(new CategoryClickListener(mCategoryRadios));
			mCategoryRadios.add(optionRow.radioButton);
		}
		{
			final OptionRow optionRow = createOptionRow(0, llOptions, getStringFormatted(R.string.emagazines), 0);
			llOptions.addView(optionRow.container);
			optionRow.radioButton.setTag(new IntTag(2));
			optionRow.radioButton.setOnClickListener(new CategoryClickListener(mCategoryRadios));
			mCategoryRadios.add(optionRow.radioButton);
		}
		{
			// Unlike the other rows, this one passes View.GONE as the last argument to
			// createOptionRow instead of 0, the value of View.VISIBLE.
			final OptionRow optionRow = createOptionRow(0, llOptions, getStringFormatted(R.string.enewspapers), View.GONE);
			llOptions.addView(optionRow.container);
			optionRow.radioButton.setTag(new IntTag(3));
			optionRow.radioButton.setOnClickListener(new CategoryClickListener(mCategoryRadios));
			mCategoryRadios.add(optionRow.radioButton);
		}
		// Category tags run 0 to 3, with the fourth row built differently from the other three.
		setDefaultRadio(mCategoryRadios, filterData.category);
		{
			final String groupName = getStringFormatted(R.string.sort);
			final TextView headTV = (TextView) getThemedInflater().inflate(R.layout.v3_tv_filter_opt_group_name, llOptions, false);
			headTV.setText(groupName);
			llOptions.addView(headTV);
		}
		// Read into a local before the sort rows are built. setDefaultRadio below uses this value.
		final int sort = filterData.sort;
		final List<RadioButton> mSortRadios = new ArrayList<>();
		{
			final OptionRow optionRow = createOptionRow(0, llOptions, getStringFormatted(R.string.recently_download), 0);
			llOptions.addView(optionRow.container);
			optionRow.radioButton.setTag(new IntTag(0));
			optionRow.radioButton.setOnClickListener(new SortClickListener(mSortRadios));
			mSortRadios.add(optionRow.radioButton);
			// sortRadio keeps the first sort row, tag 0, so onReset can select it again.
			sortRadio = optionRow.radioButton;
		}
		{
			final OptionRow optionRow = createOptionRow(0, llOptions, getStringFormatted(R.string.recent_reading), 0);
			llOptions.addView(optionRow.container);
			optionRow.radioButton.setTag(new IntTag(1));
			optionRow.radioButton.setOnClickListener(new SortClickListener(mSortRadios));
			mSortRadios.add(optionRow.radioButton);
		}
		setDefaultRadio(mSortRadios, sort);
	}
	/**
	 * Set only during onCreate. onReset passes it to clickRadio either way.
	 */
	@Nullable
	public RadioButton allStatusButton;
	@Nullable
	public RadioButton allCategoryButton;

	@Override
	public void onDestroy()
	{
		// Stores the live filterData object, not a copy, as the retained payload. With no retained
		// fragment the state is dropped.
		final FilterSavedState savedState = new FilterSavedState(filterData);
		if (retainedFragment != null) retainedFragment.payload = savedState;
		super.onDestroy();
	}

	@Override
	public void goBack()
	{
		// Uses the same "data" key that onCreate reads, so the caller gets back a FilterData in
		// the same form. The exit uses the translate_out_to_right_500 animation.
		Intent data = new Intent();
		data.putExtra("data", filterData);
		ContextUtils.finishWithResult(this, Activity.RESULT_OK, data, R.anim.translate_out_to_right_500);
	}

	@Override
	public void onReset()
	{
		// Fields are zeroed first, then the first row of each group is clicked so the radio checks
		// match. Those clicks go through the group listeners, which can write the same zeros
		// again.
		filterData.status = 0;
		filterData.category  = 0;
		filterData.sort = 0;
		clickRadio(allStatusButton);
		clickRadio(allCategoryButton);
		clickRadio(sortRadio);
	}

	public class StatusClickListener extends CheckGroupListener
	{
		public StatusClickListener(List<RadioButton> radios) { super(radios); }

		@Override
		public void onClick(View v)
		{
			// The group handling in super.onClick runs before status is written. A null from
			// getRadioValue leaves status unchanged.
			super.onClick(v);
			final Integer value = getRadioValue(v);
			if (value != null) filterData.status = value;
		}
	}

	public class CategoryClickListener extends CheckGroupListener
	{
		public CategoryClickListener(List<RadioButton> radios) { super(radios); }

		@Override
		public void onClick(View v)
		{
			// Same order as the status listener: group handling first, then category is set only
			// when getRadioValue returns a value.
			super.onClick(v);
			final Integer value = getRadioValue(v);
			if (value != null) filterData.category  = value;
		}
	}
}
