/*
 * Stores the recently read books as JSON text in preferences. saveRecentBook loads the account's
 * list and removes any entry for the same book. It then inserts the new entry at the front, trims
 * the list to ten entries and writes it back under the account-specific key. loadFromPref parses
 * through JsonList, using createElement to build each RecentBook. Each entry records uid, account,
 * sort, book id, item id and read date. It exposes the item id, book id and sort through the
 * CoverStyle interface, and those values take part in the same-book check.
 */
package app.recent;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ErrorLogger;

import com.galmebex.readlib.v3.model.shelf.AbsShelfBook;

import java.util.Date;

import app.json.JsonItem;
import app.json.JsonList;
import app.library2.LibraryData;
import app.model.account.AccountInfo;
import app.model3.Book;
import app.net.json.JsonEntity;
import app.ui2.DialogUtils;
import app.util.DateUtil;
import app.util3.AppContext;
import app.util4.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recently read books for one account, newest first and capped at 10. The list is stored as a JSON
 * array in preferences under context.getRecentlyReadKey(account).
 */
public class RecentBookList extends JsonList
{


	public static void saveRecentBook(@NonNull AppContext context, @NonNull AccountInfo account,
			@NonNull AbsShelfBook<?> book, @NonNull Book lendingBook, @NonNull Date date)
	{
		RecentBookList bookList = new RecentBookList();
		// Starts from the stored list. Unreadable stored data leaves it empty, so the save
		// proceeds with only the new book.
		bookList.loadFromPref(context, account);

		RecentBook newBook = new RecentBook(account.businessId, account.account, lendingBook, date);
		// At most one matching entry is removed, after which the loop stops. This keeps an
		// existing book from appearing twice once it moves to the front.
		for (int index = 0; index < bookList.size(); index++)
		{
			RecentBook eBook = (RecentBook) bookList.get(index);
			if (eBook.isSameBook(newBook.uid, newBook))
			{
				bookList.remove(index);
				break;
			}
		}

		bookList.add(0, newBook);
		// Example: a full list of 10 plus the new entry gives 11, so the last and oldest entry is
		// dropped.
		while (bookList.size() > 10)
			bookList.remove(bookList.size() - 1);

		try
		{
			// The key depends on the account, so each account keeps its own list.
			String prefName = context.getRecentlyReadKey(account);
			String jsonText = bookList.toJsonArray().toString();
			context.saveString(prefName, jsonText);
		}
		catch (JSONException e) { Log.e("Nora-K", "prvToPref(): e = " + e); }

		if (context.getAppType() == AppContext.APP_TYPE_READING)
		{
			try
			{
				String jsonText = book.toJsonObject().toString();
			}
			catch (JSONException e) { Log.e("Nora-K", "register(): e = " + e); }
		}
	}


	/**
	 * JsonList calls this for each array element while parsing, so every stored element is a
	 * RecentBook.
	 */
	@Override public @NonNull JsonEntity createElement() { return new RecentBook(); }


	public void loadFromPref(@NonNull AppContext context, @NonNull AccountInfo account)
	{
		try
		{
			String prefName = context.getRecentlyReadKey(account);
			// With no stored value, the default "[]" parses to an empty list.
			String jsonText = context.getPrefs().getString(prefName, "[]");
			// If the text cannot be parsed, the list is emptied instead of being left partly
			// filled.
			if (!fromJsonCont(jsonText))
				clear();  // invalid
		}
		catch (Exception e) { ErrorLogger.logWithException("JsonRecentBookList.fromPref(): e = ", e, "Nora-K"); }
	}


	/**
	 * Returns the position of the first entry whose uid, account and bookId all match, or -1 if
	 * none does.
	 */
	public int indexOf(@NonNull String uid, @NonNull String account, int bookId)
	{
		for (int index = 0; index < size(); index++)
		{
			RecentBook eBook = (RecentBook) get(index);
			if (eBook.uid.equals(uid) && eBook.account.equals(account) && eBook.bookId == bookId)
				return index;
		}
		return -1;
	}


	public static class RecentBook extends JsonItem implements Comparable, DialogUtils.CoverStyle
	{
		@NonNull public String uid = "";
		@NonNull public String sort = "B";
		@NonNull public String account = "";
		public int bookId;
		public int itemsId;
		@NonNull public String readDate = "";


		@Override public boolean equals(@Nullable Object obj)
		{
			// Logs every comparison and then defers to JsonItem's equals.
			Log.e("Nora-K", "JsonRecentBook.equalEx(): obj = " + obj);
			return super.equals(obj);
		}


		/**
		 * These CoverStyle getters map the item id to spacing, the book id to columns and the sort
		 * to the label. They are what isSameStyle compares.
		 */
		@Override public int getSpacing() { return itemsId; }
		@Override public int getColumns() { return bookId; }
		@Override public @NonNull String getLabel() { return sort; }


		/**
		 * Orders later read dates before earlier ones. If either date fails to parse with the
		 * given pattern, the two entries count as equal.
		 */
		@Override public int compareTo(@NonNull Object anObject)  // new -> old
		{
			RecentBook another = (RecentBook) anObject;
			Date date1 = DateUtil.parseDate(readDate, "yyyy-MM-dd HH:mm:ss");
			Date date2 = DateUtil.parseDate(another.readDate, "yyyy-MM-dd HH:mm:ss");
			if (date1 == null || date2 == null) return 0;
			return date2.compareTo(date1);
		}


		@Override public @NonNull String toString()
		{
			return StringHelper.arrayToString(uid, sort, account, bookId, itemsId, readDate);
		}


		public RecentBook() {}  // required by JsonList


		/**
		 * book must be a LibraryData.LendFormat, otherwise the cast throws ClassCastException.
		 */
		public RecentBook(String uid, String account, Book book, Date readDate)
		{
			this.uid = uid;
			this.account = account;
			// The lending book supplies sort and bookId, while itemId comes from the format
			// itself.
			LibraryData.LendBook lendBook = ((LibraryData.LendFormat) book).lendBook;
			this.sort = lendBook.sort;
			this.bookId = lendBook.bookId;
			this.itemsId = ((LibraryData.LendFormat) book).itemId;
			// The date is stored as text, and compareTo parses it back with the pattern
			// "yyyy-MM-dd HH:mm:ss".
			this.readDate = AppContext.dateFormatter.dateFormat.format(readDate);
		}


		@Override public void fromJson(@NonNull JSONObject jsonObj) throws JSONException
		{
			uid = jsonObj.getString("uid");
			sort = jsonObj.getString("sort");
			account = jsonObj.getString("account");
			// The keys "bookid" and "itemsid" are lowercase and must match the ones written in
			// toJson. Any missing key throws JSONException.
			bookId = jsonObj.getInt("bookid");
			itemsId = jsonObj.getInt("itemsid");
			readDate = jsonObj.getString("readDate");
		}


		@Override public @NonNull JSONObject toJson() throws JSONException
		{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("uid", uid);
			jsonObj.put("sort", sort);
			jsonObj.put("account", account);
			jsonObj.put("bookid", bookId);
			jsonObj.put("itemsid", itemsId);
			jsonObj.put("readDate", readDate);
			return jsonObj;
		}


		public final boolean isSameBook(@NonNull String uid, @NonNull DialogUtils.CoverStyle book)
		{
			return (this.uid.equals(uid) && DialogUtils.isSameStyle(this, book));
		}
	}
}
