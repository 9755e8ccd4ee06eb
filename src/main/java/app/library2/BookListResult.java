/*
 * Parses a book-list response. processObject reads the required "booklist" array into books, with
 * each element created as a BookInfo by BookItemList; a missing array throws JSONException.
 */
package app.library2;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonResponse;
import app.util4.StringHelper;

public class BookListResult extends JsonResponse {
	@NonNull
	public BookItemList books = new BookItemList();

	public BookListResult() {
		super(1);
	}

	@Override
	public void processObject(@NonNull JSONObject jo) throws JSONException {
		books.fromJsonArray(jo.getJSONArray("booklist"));
	}

	/** For debugging purpose. */
	@NonNull
	public String toString() {
		return StringHelper.arrayToString(status, message, books);
	}
}
