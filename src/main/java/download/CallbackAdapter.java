package download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.lang.ref.WeakReference;

import app.model.BookInfo;
import app.model.account.AccountInfo;
import app.util3.AppContext;
import base.BaseActivity;
import base.LocaleActivity;

/**
 * Base DecodeCallback bound to an activity held weakly. The book, account settings, width and
 * height are fixed at construction.
 */
@SuppressWarnings("WeakerAccess")
public abstract class CallbackAdapter<A extends BaseActivity<?>> implements DecodeBookTask.DecodeCallback {

	@NonNull
	public final WeakReference<A> ownerRef;

	@NonNull
	public final BookInfo book;

	@NonNull
	public final AccountInfo settings;

	public final int width;
	public final int height;

	public CallbackAdapter(@NonNull A owner,
						   @NonNull BookInfo book,
						   @NonNull AccountInfo settings,
						   int width,
						   int height) {
		this.ownerRef = new WeakReference<>(owner);
		this.book = book;
		this.settings = settings;
		this.width = width;
		this.height = height;
	}

	//==============================================
	// Implements Methods
	//----------------------------------------------

	@Nullable
	@Override
	public AppContext getApp() {

		// Returns null once the activity has been collected, so callers must handle null.
		final BaseActivity<?> activity = ownerRef.get();
		return (activity != null) ? activity.app : null;
	}

	@Nullable
	@Override
	public String getString2(@StringRes int id, Object... args) {
		final LocaleActivity activity = ownerRef.get();
		// Arguments are passed through unchanged for formatting, and the result is null once the
		// activity is gone.
		return (activity != null) ? activity.getStringFormatted(id, args) : null;
	}
}
