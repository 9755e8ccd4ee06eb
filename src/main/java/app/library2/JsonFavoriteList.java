/*
 * find scans the list in order and returns the first JsonFavorite whose matches accepts uid, acct
 * and data, or null when none does.
 */
package app.library2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.ui2.DialogUtils;

public class JsonFavoriteList extends ArrayList<JsonFavorite> {
	@Nullable
	public JsonFavorite find(@NonNull String uid, @NonNull String acct, @NonNull DialogUtils.CoverStyle data) {
		for (JsonFavorite b2b : this) {
			if (b2b.matches(uid, acct, data)) return b2b;
		}
		return null;
	}
}
