/*
 * Builds an ordered list of library items from the app's history list, keeping only uids present
 * in the cached library result. The logged-in variant also keeps only those the app reports as
 * logged in. Items are created by reflection, so callers can pass a LibraryItem subclass.
 */
package app.library;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.app.App;

import java.util.ArrayList;
import java.util.List;

import app.library2.LibraryResult;
import app.model.account.AccountInfo;
import app.util3.AppContext;

/**
 * 圖書館列表。內部元素類別由 LibraryItem 類別派生。
 */
public class LibraryList extends ArrayList<LibraryItem> {
	@NonNull
	public static LibraryList fromAll(@NonNull App app) {
		final boolean loginChecked = false;
		return LibraryList.compose(app, loginChecked, LibraryItem.class);
	}

	@NonNull
	public static LibraryList fromLoggedIn(@NonNull App app) {
		final boolean loginChecked = true;
		return LibraryList.compose(app, loginChecked, LibraryItem.class);
	}

	@NonNull
	public static LibraryList compose(@NonNull App app,
			boolean loginChecked, @NonNull Class<? extends LibraryItem> clsLibItem) {
		final LibraryList libList = new LibraryList();
		libList.clear();

		// 先把歷史列表餵入
		LibraryResult result = LibraryResult.fromCache(app);
		// With no cached result the list comes back empty. Order follows the history list, and
		// duplicates in it are kept.
		if (result != null) {
			final List<String> historyLibList = app.getHistoryLibList();
			for (String libUid : historyLibList) {
				final LibraryResult.Library library = result.types.findByUid(libUid);
				if (library == null) {
					continue;
				}
				if (loginChecked && !app.isLoggedIn(libUid)) {
					continue;
				}

				try {
					// newInstance needs an accessible no-argument constructor; a class without one
					// is logged and skipped.
					final LibraryItem libItem = clsLibItem.newInstance();
					libItem.uid = libUid;
					libItem.name = library.libName;
					libList.add(libItem);
				} catch (InstantiationException | IllegalAccessException e) {
					Log.e("Eric-E", "composeHistoryLibList(): " + "e = " + e);
				}
			}
		}

		return libList;
	}

	/**
	 * A null libUid never matches, since equals returns false for null.
	 */
	public boolean containsUid(@Nullable String libUid) {
		for (LibraryItem libItem : this) {
			if (libItem.uid.equals(libUid)) {
				return true;
			}
		}
		return false;
	}

	@NonNull
	public List<AccountInfo> getValidLibraries(@NonNull AppContext appContext) {
		// Keeps, in list order, the accounts that have an email.
		List<AccountInfo> riskAccounts = new ArrayList<AccountInfo>();
		for (LibraryItem libItem : this) {
			AccountInfo riskAccount = appContext.getAccount(libItem.uid);
			if (riskAccount.hasEmail()) {
				riskAccounts.add(riskAccount);
			}
		}
		return riskAccounts;
	}
}
