/*
 * Book record parsed from JSON that also serves as an AuthItem. fromJson fills a required name,
 * cover and two ids, plus optional auth, translator and publisher strings. The AuthItem getters
 * return those fields under the interface's names; for example, getSessionId returns the publisher
 * and getSpacing returns itemsId. parseFormats separately reads a "format" string array from any
 * object.
 */
package app.library2;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.util4.StringHelper;
import app.model3.AuthItem;

public class BookInfo extends JsonEntity implements Serializable, AuthItem {
	public String bookName;
	public String cover;
	public int bookId;
	public int itemsId;
	public String auth;
	public String translator;
	public String publisher;
	@NonNull
	public static List<String> parseFormats(@NonNull final JSONObject obj) throws JSONException {
		final List<String> l = new ArrayList<>();
		final JSONArray jsonArrayFormat = obj.getJSONArray("format");
		for (int idx = 0; idx < jsonArrayFormat.length(); ++idx)
			l.add(jsonArrayFormat.getString(idx));
		return l;
	}

	@NonNull
	@Override
	public String getTitle() {
		return this.bookName;
	}

	@Override
	public String getSessionId() {
		return this.publisher;
	}

	@NonNull
	@Override
	public String getDescription() {
		return this.cover;
	}

	@Override
	public int getSpacing() {
		return this.itemsId;
	}

	public int getColumns() {
		return this.bookId;
	}

	@Override
	public boolean isEnabled() {
		// Always returns true; no parsed field affects it.
		return true;
	}

	@Override
	public String getAccountName() {
		return this.translator;
	}

	@Override
	public String getAuth() {
		return this.auth;
	}

	@NonNull
	@Override
	public String toString() {
		return StringHelper.arrayToString(this.bookName, this.bookId, this.itemsId, this.cover);
	}

	@Override
	public void fromJson(@NonNull final JSONObject obj) throws JSONException {
		this.bookName = obj.getString("bookname");
		this.cover = obj.getString("cover");
		this.bookId = obj.getInt("bookid");
		this.itemsId = obj.getInt("itemsid");
		// These three keys may be absent, in which case they become empty strings. After a
		// successful parse, their getters therefore never return null.
		this.auth = obj.optString("auth", "");
		this.translator = obj.optString("translator", "");
		this.publisher = obj.optString("publisher", "");
	}
}
