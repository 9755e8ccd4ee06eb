/*
 * Abstract activity that serves resources in the locale from getAppLocale rather than the device
 * locale. getThemedContext copies the current configuration, swaps in that locale and builds a new
 * configuration context, optionally themed; the dimension, string, drawable and layout helpers all
 * go through it.
 */
package base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import activity.AppActivity;

import com.radaee.viewlib.R;

import java.util.Locale;

public abstract class LocaleActivity extends AppActivity {

	public int getDimenPixels(@DimenRes int id) {
		return getLocalizedContext().getResources()
			.getDimensionPixelSize(id);
	}


	@NonNull
	public String getStringFormatted(@StringRes int id, Object... args) {
		return getLocalizedContext().getString(id, args);
	}


	@NonNull
	public abstract Locale getAppLocale();


	@NonNull
	public Context getLocalizedContext() {
		return getThemedContext(0);
	}


	@NonNull
	public Context getThemedContext(@StyleRes int id) {
		Locale desired = getAppLocale();
		Configuration config = new Configuration(getResources().getConfiguration());
		config.setLocale(desired);
		// A new context is built on every call, so each lookup reflects the current getAppLocale
		// value.
		Context ctx = createConfigurationContext(config);
		if (id != 0) {
			ctx.setTheme(id);
		}
		return ctx;
	}


	@NonNull
	public LayoutInflater getThemedInflater() {
		return LayoutInflater.from(getThemedContext(R.style.AppTheme));
	}


	@Nullable
	public Drawable getDrawableCompat(@DrawableRes int id) {
		return ContextCompat.getDrawable(getLocalizedContext(), id);
	}


	@Override
	public void setContentView(@LayoutRes int id) {
		// Inflating with a null parent ignores the root's layout attributes; setContentView(View)
		// then gives it match-parent size.
		View v = LayoutInflater.from(getThemedContext(R.style.AppTheme))
			.inflate(id, null);
		setContentView(v);
	}

}
