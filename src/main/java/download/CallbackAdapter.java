/*
 * Shared part of the decode callback for a screen that opens a book. Subclasses supply openBook
 * and showError. The owning activity is held only weakly, so a finished task cannot keep it alive.
 * Once the activity has been collected, both lookups return null.
 */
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
 * Base DecodeCallback bound to an activity held weakly. The library, account and the two reader
 * request codes are fixed at construction.
 */
@SuppressWarnings("WeakerAccess")
public abstract class CallbackAdapter<A extends BaseActivity<?>> implements DecodeBookTask.DecodeCallback {

	@NonNull
	public final WeakReference<A> ownerRef;

	@NonNull
	public final BookInfo bookInfo;

	@NonNull
	public final AccountInfo accountInfo;

	public final int pdfRequestCode;
	public final int epubRequestCode;

	public CallbackAdapter(@NonNull A owner,
						   @NonNull BookInfo bookInfo,
						   @NonNull AccountInfo accountInfo,
						   int pdfRequestCode,
						   int epubRequestCode) {
		this.ownerRef = new WeakReference<>(owner);
		this.bookInfo = bookInfo;
		this.accountInfo = accountInfo;
		this.pdfRequestCode = pdfRequestCode;
		this.epubRequestCode = epubRequestCode;
	}

	//==============================================
	// Implements Methods
	//----------------------------------------------

	@Nullable
	@Override
	public AppContext getApp() {

		final BaseActivity<?> activity = ownerRef.get();
		// Returns null after the owner has been collected; DecodeBookTask stops with an error
		// result when it gets null here.
		return (activity != null) ? activity.app : null;
	}

	@Nullable
	@Override
	public String getString2(@StringRes int id, Object... args) {
		final LocaleActivity activity = ownerRef.get();
		// The same activity reference is typed as LocaleActivity, so the string is formatted by
		// that activity's getStringFormatted.
		return (activity != null) ? activity.getStringFormatted(id, args) : null;
	}
}
