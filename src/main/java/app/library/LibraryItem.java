/*
 * Library entry that decides login state in two ways. If the cached library result marks the
 * library as unity ("Y"), it reads a stored library uid from preferences under the union login key
 * and counts as logged in when that account has an email. Any other library asks AppContext
 * directly.
 */
package app.library;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;

import app.library2.LibraryResult;
import app.model.BookInfo;
import app.model.account.AccountInfo;
import app.util3.AppContext;

public class LibraryItem extends BookInfo {
	@NonNull
	public static LibraryItem createAll(@NonNull Context context) {
		return new LibraryItem("libUidAllLib",
				context.getString(R.string.all_library));
	}

	/**
	 * Returns the stored uid only when its account has an email, otherwise null.
	 */
	@Nullable
	public String getAccessibleLibUid(@NonNull AppContext appContext) {
		@Nullable
		final String libUid = this.getStoredLibUid(appContext);
		if (libUid != null) {
			final AccountInfo account = appContext.getAccount(libUid);
			if (account.hasEmail()) {
				return libUid;
			}
		}
		return null;
	}

	@Nullable
	public String getStoredLibUid(@NonNull AppContext appContext) {
		final String key = App.unionLoginKey(this.uid);
		return appContext.getPrefs().getString(key, null);
	}

	public boolean isLoggedIn(@NonNull AppContext appContext) {
		final boolean tracing = false;
		return this.checkLogin(appContext, tracing);
	}

	public boolean isUnion2() {
		// Without a global AppContext instance the library is treated as not unity.
		if (AppContext.instance != null) {
			final boolean union2 = LibraryResult.lookupLibrary(
					AppContext.instance, this.uid, this.name).isUnity.equals("Y");
			return union2;
		} else {
			return false;
		}
	}

	public final boolean checkLogin(@NonNull AppContext appContext,
			boolean tracing) {
		if (this.isUnion2()) {
			// Tracing only adds debug logs and never changes the result.
			if (tracing) {
				String text;
				text = "" +
						"isLogin(): isUnion() - " + this.name;
				Log.d("Eric-D", "prvIsLogin." + text);

				String libUid = this.getStoredLibUid(appContext);
				if (libUid != null) {
					Log.d("Eric-D", "prvIsLogin." +
							"isLogin(): simpLib = " + LibraryResult.accountOf(appContext, libUid));
				} else {
					Log.d("Eric-D", "prvIsLogin." +
							"isLogin(): libUid == null");
				}
			}
			final String authorizedLibUid = this.getAccessibleLibUid(appContext);
			final boolean isLogined = authorizedLibUid != null;
			return isLogined;
		} else {
			final boolean isLogined = appContext.isLoggedIn(this.uid);
			return isLogined;
		}
	}

	//// Constructors
	public LibraryItem() {
	}

	public LibraryItem(@NonNull String uid, @NonNull String label) {
		super(uid, label);
	}
}
