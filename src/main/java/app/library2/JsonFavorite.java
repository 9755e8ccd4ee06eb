/*
 * Combines one FavData entry with its library account and account string into a BookInfo that can
 * be sorted and matched. The constructor copies fid into bookId and coverUrl into cover, and
 * blanks the author, publisher and translator fields. compareTo orders by addDate, newest first.
 * matches decides whether this favourite corresponds to a CoverStyle item for a given uid and
 * acct.
 */
package app.library2;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Date;

import app.library.LibraryItem;
import app.ui2.DialogUtils;
import app.util3.AppContext;
import app.util4.StringHelper;

/**
 * Used for JSON favorite list.
 */
public class JsonFavorite extends BookInfo implements Comparable, DialogUtils.CoverStyle, Cloneable {
	@NonNull
	public final LibraryItem account;
	@NonNull
	public final String libAcct;
	@NonNull
	public final String sort;
	@NonNull
	public final String addDate;
	/**
	 * Not set by the constructor, so it starts false.
	 */
	public boolean selected;

	public JsonFavorite(@NonNull LibraryItem account, @NonNull String acct, @NonNull FavDataList.FavData data) {
		this.account = account;
		this.libAcct = acct;
		this.bookName = data.bookName;
		this.bookId = data.fid;
		this.itemsId = data.itemsId;
		this.cover = data.coverUrl;
		this.auth = "";
		this.publisher = "";
		this.translator = "";
		this.sort = data.sort;
		this.addDate = data.addDate;
	}

	/* ********** *\
	\* ********** */

	@Override
	@NonNull
	public Object clone() throws CloneNotSupportedException {
		Log.i("Dev-I", "SimpBook2bFromFav.clone() was called.");
		return (JsonFavorite) super.clone();
	}

	/**
	 * From newest to oldest.
	 */
	@Override
	public int compareTo(@NonNull Object obj) {
		JsonFavorite a = (JsonFavorite) obj;
		Date d1 = AppContext.dateFormatter.parse(this.addDate);
		Date d2 = AppContext.dateFormatter.parse(a.addDate);
		// An addDate that does not parse sorts after every addDate that does.
		if (d1 == null || d2 == null) return d1 == null ? (d2 == null ? 0 : 1) : -1;
		return d2.compareTo(d1);
	}

	/* ***** *\
	\* ***** */

	@Override
	@NonNull
	public String getLabel() {
		return sort;
	}

	/** For debugging purpose. */
	@Override
	@NonNull
	public String toString() {
		return StringHelper.arrayToString(account, libAcct, bookName, bookId, itemsId, cover, account, addDate);
	}

	/** Shallow copy. */
	@NonNull
	public JsonFavorite copy() throws CloneNotSupportedException {
		Log.i("Dev-I", "SimpBook2bFromFav.clone() was called.");
		return (JsonFavorite) super.clone();
	}

	public boolean matches(@NonNull String uid, @NonNull String acct, @NonNull DialogUtils.CoverStyle data) {
		// Checks run in the order uid, acct, label, columns, spacing, and the first mismatch
		// returns false; only an acct mismatch is logged. Example: for the same uid and acct, a
		// FavData with sort "B", fid 42 and itemsId 7 matches a favourite built from it, because
		// its getLabel, getColumns and getSpacing return "B", 42 and 7.
		if (!this.account.uid.equals(uid)) return false;
		if (!this.libAcct.equals(acct)) {
			Log.e("Dev-E", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			Log.e("Dev-E", "SimpBook2bFromFav.equalEx(): !mAcct.equals(acct)");
			Log.e("Dev-E", "SimpBook2bFromFav.equalEx(): mAcct = " + this.libAcct);
			Log.e("Dev-E", "SimpBook2bFromFav.equalEx(): acct = " + acct);
			Log.e("Dev-E", "SimpBook2bFromFav.equalEx(): this = " + this);
			Log.e("Dev-E", "SimpBook2bFromFav.equalEx(): bookEquals.getClass().getName() = " + data.getClass().getName());
			Log.e("Dev-E", "SimpBook2bFromFav.equalEx(): bookEquals = " + data);
			Log.e("Dev-E", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			return false;
		}
		if (!this.sort.equals(data.getLabel())) return false;
		if (this.bookId != data.getColumns()) return false;
		return this.itemsId == data.getSpacing();
	}
}
