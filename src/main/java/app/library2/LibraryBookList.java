/*
 * Parses a library book-list response in which count and the "booklist" array are both required.
 * Each element becomes a LibraryBookInfo holding one record's library, title, cover, ids and lend
 * date, and LibraryBook converts such records into BookInfo objects.
 */
package app.library2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.net.json.JsonResponse;
import app.util4.StringHelper;

public class LibraryBookList extends JsonResponse {
	public       int               count;
	@NonNull
	public final LibraryBookArray books = new LibraryBookArray();

	public LibraryBookList() {
		super(1);
	}

	@Override
	public void processObject(@NonNull JSONObject jo) throws JSONException {
		// count is stored as sent and is not compared with the number of parsed books.
		count = jo.getInt("count");
		books.fromJsonArray(jo.getJSONArray("booklist"));
	}

	/** For debugging purpose. */
	@NonNull
	public String toString() {
		return StringHelper.arrayToString(status, message, count, books);
	}

	/* ********** *\
	\* ********** */

	public static class LibraryBookArray extends JsonEntityList {
		public final static int DEFAULT_INDEX = 0;

		@NonNull
		@Override
		protected JsonEntity createElement() {
			return new LibraryBookInfo();
		}
	}

	public static class LibraryBookInfo extends JsonEntity {
		public String				uid;
		public String				libName;
		@Nullable
		public String				sort;
		public String				bookName;
		public String				cover;
		public int					bookId;
		public int					itemId;
		public String				lendDate;

		/** For debugging purpose. */
		@Override
		@NonNull
		public String toString() {
			return StringHelper.arrayToString(uid, libName, bookId, bookName, lendDate);
		}

		@Override
		public void fromJson(@NonNull JSONObject jo) throws JSONException {
			uid = jo.getString("uid");
			libName = jo.getString("libname");
			// sort becomes an empty string when absent, and itemId becomes Integer.MIN_VALUE when
			// "iid" is absent. The other keys are required and throw JSONException if missing.
			sort = jo.optString("sort");
			bookName = jo.getString("bookname");
			cover = jo.getString("cover");
			bookId = jo.getInt("bookid");
			itemId = jo.optInt("iid", Integer.MIN_VALUE);
			lendDate = jo.getString("lenddate");
			jo.getInt("point");		// Required field; its value is not used.
		}
	}
}
