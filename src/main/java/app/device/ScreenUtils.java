/*
 * Reads the current resource configuration to report whether the screen is in landscape
 * orientation and whether it is in the extra-large size class.
 */
package app.device;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

public class ScreenUtils
{
	public static boolean isLandscape(@NonNull Context context)
	{
		return (context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE);
	}


	public static boolean isXLargeScreen(@NonNull Context context)
	{
		// screenLayout packs several flags together, so masking with SCREENLAYOUT_SIZE_MASK keeps
		// only the size bits before comparing.
		return ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}
}
