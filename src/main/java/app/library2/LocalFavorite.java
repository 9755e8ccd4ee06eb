/*
 * Wraps one LibraryData.BookingBook record as a BookInfo tied to a LibraryItem built from uid and
 * acct, ordered by booking time, newest first. compareTo parses dateTime with the pattern
 * yyyy-MM-dd HH:mm:ss. equals compares the accounts by library, then both ids, then the name,
 * dateTime and category strings. For objects of other types, equals defers to the inherited
 * equals.
 */
package app.library2;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Date;

import app.library.LibraryItem;
import app.util.DateUtil;

/**
 * Used for local favorite list.
 */
public class LocalFavorite extends BookInfo implements Comparable {
	@NonNull
	public final LibraryItem account;
	public final String name;
	public final String dateTime;
	public final String category;

	public LocalFavorite(@NonNull LibraryData.BookingBook record, @NonNull String uid, @NonNull String acct) {
		this.bookName = record.title;
		this.bookId = record.bookId;
		this.itemsId = record.itemId;
		this.cover = record.cover;
		this.auth = "";
		this.publisher = "";
		this.translator = "";
		this.account = new LibraryItem(uid, acct);
		this.name = record.sort;
		this.dateTime = record.bookingTime;
		this.category = record.sort;
	}

	/* ********** *\
	\* ********** */

	/**
	 * From newest to oldest.
	 */
	@Override
	public int compareTo(@NonNull Object obj) {
		LocalFavorite favs2 = (LocalFavorite) obj;
		String pattern = "yyyy-MM-dd HH:mm:ss";
		Date date1 = DateUtil.parseDate(this.dateTime, pattern);
		Date date2 = DateUtil.parseDate(favs2.dateTime, pattern);
		// A dateTime that does not parse with the pattern sorts after every dateTime that does.
		if (date1 == null || date2 == null) return date1 == null ? (date2 == null ? 0 : 1) : -1;
		return date2.compareTo(date1);
	}

	@Override
	public boolean equals(Object obj) {
		Log.e("Dev-E", LocalFavorite.class.getSimpleName() + ".equals(): Should not happen.");
		Log.e("Dev-E", LocalFavorite.class.getSimpleName() + ".equals(): o = " + obj);

		if (obj instanceof LocalFavorite) {
			LocalFavorite a = (LocalFavorite) obj;
			if (!this.account.isSameLib(a.account)) return false;
			if (this.bookId != a.bookId) return false;
			if (this.itemsId != a.itemsId) return false;
			if (!this.name.equals(a.name)) return false;
			if (!this.dateTime.equals(a.dateTime)) return false;
			return this.category.equals(a.category);
		} else {
			return super.equals(obj);
		}
	}
}
