/*
 * One page of the onboarding help screens. When the view is created, the page index is read from
 * the fragment arguments. That index then picks one of four illustrations and one of four title
 * and description string pairs. The illustration is scaled to 70% of the display width and keeps
 * its aspect ratio.
 */
package app.help;

import base.BaseActivity;
import base.BaseFragment;
import base.LocaleActivity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ContextUtils;
import app.ui.ViewAnimator;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.help.HelpAct2b;

/**
 * Fragment to show "help" pages.
 */
public class HelpFragment extends BaseFragment
{
	/**
	 * Selects the page content: 0, 1 and 2 are the first three pages, and any other value shows
	 * the fourth.
	 */
	public int pageIndex;


	@Override public @NonNull View createView(@NonNull BaseActivity activity, @NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The host activity must be a HelpAct2b, or this cast throws ClassCastException.
		LocaleActivity context = (HelpAct2b) activity;
		View basis = inflater.inflate(R.layout.v3_frag_help, container, false);

		// Must run before both switches, or pageIndex keeps whatever value it had before.
		loadArguments();

		DisplayMetrics dm = ContextUtils.getDisplayMetrics(basis.getContext());
		ImageView ivImg = basis.findViewById(R.id.ivImg);
		Drawable drImg = null;
		switch (pageIndex)
		{
		case 0: drImg = context.getDrawableCompat(R.drawable.pic_onboarding1); break;
		case 1: drImg = context.getDrawableCompat(R.drawable.pic_onboarding2); break;
		case 2: drImg = context.getDrawableCompat(R.drawable.pic_onboarding3); break;
		// Catches index 3 and every other value, including negative ones.
		default: drImg = context.getDrawableCompat(R.drawable.pic_onboarding4); break;
		}
		if (drImg != null)
		{
			int imgWidth = (int) (dm.widthPixels * 0.7d);
			// Example: on a 1080-pixel-wide display imgWidth is 756. A 400×600 drawable gives
			// factor 1.5, so imgHeight is 1134.
			double factor = (double) drImg.getMinimumHeight() / drImg.getMinimumWidth();
			int imgHeight = (int) (imgWidth * factor);
			ViewAnimator.setLayoutSize(ivImg, imgWidth, imgHeight);
			ivImg.setImageDrawable(drImg);
		}

		String title = null;
		String desc = null;
		switch (pageIndex)
		{
		case 0: 
			title = context.getStringFormatted(R.string.new_udn_library_app);
			desc = context.getStringFormatted(R.string.new_udn_experience);
			break;
		case 1:
			title = context.getStringFormatted(R.string.library_resources);
			desc = context.getStringFormatted(R.string.browse_in_library);
			break;
		case 2:
			title = context.getStringFormatted(R.string.qr_code_download);
			desc = context.getStringFormatted(R.string.borrow_scan_qrcode);
			break;
		default:
			title = context.getStringFormatted(R.string.new_function_borrow);
			desc = context.getStringFormatted(R.string.new_function_added);
		}
		((TextView) basis.findViewById(R.id.tvTitle)).setText(title);
		((TextView) basis.findViewById(R.id.tvDesc)).setText(desc);

		return basis;
	}


	public final void loadArguments()
	{
		Bundle args = getArguments();
		if (args != null)
		{
			// A bundle without an "index" key yields 0. Null arguments leave pageIndex unchanged.
			pageIndex = args.getInt("index");
		}
	}
}
