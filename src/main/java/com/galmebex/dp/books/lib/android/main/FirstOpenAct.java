/*
 * First-run screen that sizes a welcome layout to the display and wires the Go button to
 * GoClickListener. When launched with the "needHelpAct" extra, it first starts HelpAct2b on top of
 * itself. A result for request code 1 goes to prvOnActResultSelLibAct, which opens MainAct2b with
 * the returned library or with none.
 */
package com.galmebex.dp.books.lib.android.main;

import base.BaseActivity;
import app.common.ContextUtils;
import app.util3.AppContext;
import app.util.DateUtil.DateFormatSet;
import firstopen.GoClickListener;
import app.ui.fragment.SerializableModel;
import app.library.LibraryItem;
import app.books.ui.TouchListenerBinder;
import app.ui.ViewAnimator;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.help.HelpAct2b;

import java.util.Date;

public class FirstOpenAct extends BaseActivity<App> {
	/**
	 * Read from the "needHelpAct" extra; it stays false when the activity has no intent.
	 */
	public boolean needHelp;


	/* OZ - LifeCycle Handler ---------------------------------- */

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request code 1 is handled here; any other code is logged and passed to the
		// superclass.
		switch (requestCode) {
			case 1:
				prvOnActResultSelLibAct(resultCode, data);
				break;
			default:
				Log.i("Mira-I", "FirstOpenAct.onActivityResult(): super.onActivityResult()");
				Log.i("Mira-I", "FirstOpenAct.onActivityResult(): requestCode = " + requestCode);
				Log.i("Mira-I", "FirstOpenAct.onActivityResult(): resultCode = " + resultCode);
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}


	@Override
	@TargetApi(23)
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_first_open);
		final RetainedState savedState = (RetainedState) takeRetainedTask();
		final Intent intent = getIntent();
		if (null != intent) {
			needHelp = intent.getBooleanExtra("needHelpAct", false);
		}
		// The help screen opens above this one, which stays underneath it.
		if (needHelp) {
			final Intent helpIntent = new Intent(this, HelpAct2b.class);
			startActivity(helpIntent);
			overridePendingTransition(R.anim.alpha_in_500, R.anim.steady);
		}
		final int orientation = getResources().getConfiguration().orientation;
		final boolean isPortrait = Configuration.ORIENTATION_PORTRAIT == orientation;
		// The background image is chosen from the current orientation.
		final int resId = isPortrait ? R.drawable.bg_hellothere_portrait : R.drawable.bg_hellothere_landscape;
		final ImageView iv = (ImageView) findViewById(R.id.ivMain);
		iv.setImageResource(resId);
		final DisplayMetrics dsplMetrics = ContextUtils.getDisplayMetrics(this);
		// Portrait keeps the full screen height. Landscape on screens below large uses 80% of the
		// width instead; for example, width 1920 gives 1536. In every case the status bar height
		// is subtracted afterwards.
		int layoutHeight = dsplMetrics.heightPixels;
		if (Configuration.ORIENTATION_PORTRAIT != getResources().getConfiguration().orientation) {
			final int sizeMask = Configuration.SCREENLAYOUT_SIZE_MASK & getResources().getConfiguration().screenLayout;
			// Smaller screens in landscape use a height based on the width.
			if ((Configuration.SCREENLAYOUT_SIZE_LARGE != sizeMask) && (Configuration.SCREENLAYOUT_SIZE_XLARGE != sizeMask)) {
				layoutHeight = (int) (dsplMetrics.widthPixels * 0.8);
			}
		}
		// getIdentifier returns 0 when the platform has no such dimension, which leaves the
		// subtracted height at 0.
		final int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = 0;
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		layoutHeight = layoutHeight - statusBarHeight;
		final View llMain = findViewById(R.id.llMain);
		final ViewAnimator animator = new ViewAnimator(llMain);
		animator.setHeight(layoutHeight);
		final TextView tvGo = (TextView) findViewById(R.id.tvGo);
		final DisplayMetrics dsplMetrics2 = ContextUtils.getDisplayMetrics(this);
		final ViewAnimator animator2 = new ViewAnimator(tvGo);
		if (isPortrait) {
			// The Go button takes two thirds of the screen width with integer division; for
			// example, 1080 gives 720.
			animator2.setWidth(dsplMetrics2.widthPixels * 2 / 3);
		} else {
			animator2.setWidth(dsplMetrics2.widthPixels * 2 / 3);
		}
		tvGo.setOnClickListener(new GoClickListener(this));
		TouchListenerBinder.attachTouchListener(AppContext.tintColor, tvGo);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		final RetainedState retainedState = new RetainedState();
		final DateFormatSet dateFmt = AppContext.dateFormatter;
		final Date now = new Date();
		dateFmt.dateFormat.format(now);
		// The new state is stored only when a retained fragment is attached.
		if (null != retainedFragment) {
			retainedFragment.payload = retainedState;
		}
	}


	/* Go ... ---------------------------------- */

	@Override
	public void goBack() {
		// Finishes with result code 0, which equals RESULT_CANCELED, and no data.
		ContextUtils.finishWithResult(this, 0, null, 0);
	}


	/* Not-classified ---------------------------------- */

	private void prvOnActResultSelLibAct(final int resultCode, final Intent data) {
		// Results other than RESULT_OK are ignored. With RESULT_OK, data must be non-null.
		if (resultCode == RESULT_OK) {
			final LibraryItem simpLib = (LibraryItem) data.getSerializableExtra("simpLib");
			// Without a library in the result, the main screen still opens, just with no library.
			if (null == simpLib) {
				Log.e("Mira-E", "prvOnActResultSelLibAct(): simpLib == null");
				MainAct2b.start(this, null);
			} else {
				MainAct2b.startWithLib(this, simpLib);
			}
		}
	}


	/* CC - Child Classes ---------------------------------- */

	public static class RetainedState extends SerializableModel {
	}

}
