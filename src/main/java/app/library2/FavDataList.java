/*
 * Holds one account's favourites as parsed from a response and keeps them newest first as entries
 * are added. processObject fills count and favorites from the required "count" and "favoritedata"
 * keys. addFavorite and removeFavorite change favorites while holding its lock, so those two calls
 * do not interleave with each other. FavData adapts each entry to DialogUtils.CoverStyle, which
 * removeFavorite matches against, and FavDateComparator gives the order.
 */
package app.library2;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.library.LibraryKey;
import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.net.json.JsonResponse;
import app.request.DebugLog;
import app.ui2.DialogUtils;
import app.util3.AppContext;
import app.util4.StringHelper;

public class FavDataList extends JsonResponse {
	public int				count;			// [count]
	@NonNull
	public final LibraryKey libAcct;
	@NonNull
	public final FavDataItemList favorites = new FavDataItemList();	// [favoritedata]

	public FavDataList(@NonNull String uid, @NonNull String acct) {
		super(1);
		this.libAcct = new LibraryKey(uid, acct);
	}

	@Override
	public void processObject(@NonNull JSONObject jo) throws JSONException {
		// count is stored as sent. It is not checked against the array length and is not changed
		// by addFavorite or removeFavorite.
		count = jo.getInt("count");
		favorites.fromJsonArray(jo.getJSONArray("favoritedata"));
	}

	public void addFavorite(@NonNull FavData data) {
		synchronized (favorites) {
			try {
				// Inserts at the front, then re-sorts newest first. Entries whose addDate does not
				// parse go after those whose addDate does.
				favorites.add(0, data);
				// Element at front is the newest.
				Collections.sort(favorites, new FavDateComparator());
			} catch (Exception e) {
				// A failure is only logged. If the sort throws, data stays at index 0 because the
				// insert has already happened.
				Log.e("Dev-E", "FavDataList.addSync(): e = " + e);
				Log.e("Dev-E", "FavDataList.addSync(): favData = " + data);
			}
		}
	}

	/**
	 * Logs libAcct, count and each entry; the closing line goes through DebugLog rather than Log.
	 */
	public void dump(@NonNull String tag) {
		Log.d("Dev-D", tag + ": ========");
		Log.d("Dev-D", tag + ": mLibAcct = " + this.libAcct);
		Log.d("Dev-D", tag + ": mCount = " + this.count);
		Log.d("Dev-D", tag + ": --------");
		for (Object item : this.favorites) {
			FavData d = (FavData) item;
			Log.d("Dev-D", tag + ": favData = " + d);
		}
		DebugLog.log(tag, ": ========", "Dev-D");
	}

	public void removeFavorite(@NonNull DialogUtils.CoverStyle data) {
		synchronized (favorites) {
			try {
				// Walks from the end so that removing an index does not shift entries not yet
				// visited. Every matching entry is removed, not just the first.
				for (int idx = favorites.size()-1; idx>=0; idx--) {
					if (DialogUtils.isSameStyle((FavData) favorites.get(idx), data)) {
						favorites.remove(idx);
					}
				}
			} catch (Exception e) {
				Log.e("Dev-E", "JsonFav.removeSync(): e = " + e);
			}
		}
	}

	/** For debugging purpose. */
	@Override
	@NonNull
	public String toString() {
		return StringHelper.arrayToString(status, message, count, favorites);
	}

	/* ********** *\
	\* ********** */

	public static class FavDataItemList extends JsonEntityList {
		@NonNull
		@Override
		protected JsonEntity createElement() { return new FavData(); }
	}

	public static class FavData extends JsonEntity implements DialogUtils.CoverStyle {
		@NonNull								// [bookName]		書籍名稱
		public String bookName	= "";
		public int itemsId;						// [itemsId]
		public int fid;							// [fid]			書籍 ID
		@NonNull
		public String sort		= "B";
		@NonNull								// [coverUrl]
		public String coverUrl	= "";
		@NonNull								// [addDate]
		public String addDate	= "";

		/**
		 * The CoverStyle accessors expose itemsId as spacing and fid as columns; these are the
		 * values JsonFavorite.matches compares.
		 */
		@Override
		public int getSpacing() { return itemsId; }

		@Override
		public int getColumns() { return fid; }

		@Override
		@NonNull
		public String getLabel() {
			return sort;
		}

		/** Logs this favourite under the caller's tag. */
		public void dump(@NonNull String tag) {
			Log.d("Eric-D", tag + ": " + this);
		}

		/** For debugging purpose. */
		@Override
		@NonNull
		public String toString() {
			return StringHelper.arrayToString(bookName, itemsId, fid, sort, coverUrl, addDate);
		}

		@Override
		public void fromJson(@NonNull JSONObject jo) throws JSONException {
			bookName = jo.getString("bookName");
			// itemsId and fid fall back to Integer.MIN_VALUE when absent. An absent sort becomes
			// an empty string, replacing the "B" default.
			itemsId = jo.optInt("itemsId", Integer.MIN_VALUE);
			fid = jo.optInt("fid", Integer.MIN_VALUE);
			sort = jo.optString("sort");
			coverUrl = jo.getString("coverUrl");
			addDate = jo.getString("addDate");
		}
	}

	/**
	 * Sort by date, the newest first.
	 */
	public static class FavDateComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			FavData book1 = (FavData) obj1;
			FavData book2 = (FavData) obj2;
			// A null element throws NullPointerException here. An addDate that does not parse
			// sorts after every addDate that does.
			Date date1 = AppContext.dateFormatter.parse(Objects.requireNonNull(book1).addDate);
			Date date2 = AppContext.dateFormatter.parse(Objects.requireNonNull(book2).addDate);
			// Example: if date1 does not parse and date2 does, the result is 1, so book1 goes
			// after book2. When both parse, date2 is compared with date1, so the later date comes
			// first.
			if (date1 == null || date2 == null) return date1 == null ? (date2 == null ? 0 : 1) : -1;
			return date2.compareTo(date1);
		}
	}
}
