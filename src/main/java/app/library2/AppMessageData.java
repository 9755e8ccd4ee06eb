/*
 * Extends the category response with an optional app message. processObject first lets the parent
 * parse the category data, then fills appMessage from the "appMessage" object when one is present.
 * dump writes the message and the items of the three category lists to the debug log.
 */
package app.library2;

import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import book.catalog.CategoryResponse;
import app.util4.StringHelper;

public class AppMessageData extends CategoryResponse {
	@NonNull
	public AppMessage appMessage = new AppMessage();

	public AppMessageData() {
		super(101);
	}

	@Override
	public void processObject(@NonNull final JSONObject obj) throws JSONException {
		super.processObject(obj);
		// optJSONObject returns null when the key is missing or is not an object. In that case
		// appMessage keeps its defaults: an empty redirectUid and display "N".
		final JSONObject jsonObj = obj.optJSONObject("appMessage");
		if (jsonObj != null) this.appMessage.fromJson(jsonObj);
		else Log.i("Sam-I", "JsonBookCate2b.prtProcDataElem(): jsonObj == null");
	}

	public void dump(@NonNull final String tag) {
		Log.d("Sam-D", tag + ": ========");
		Log.d("Sam-D", tag + ":  mAppMsg = " + this.appMessage);
		Log.d("Sam-D", tag + ": --------");
		// Items are iterated as Object and cast to the element type each list is expected to hold;
		// any other element type would throw ClassCastException.
		for (final Object dtlBook : this.bookCategory.itemFactory)
			Log.d("Sam-D", tag + ": dtlBook = " + (CategoryResponse.BookSubCategory) dtlBook);
		Log.d("Sam-D", tag + ": --------");
		for (final Object dtlMag : this.magazineCategory.itemFactory)
			Log.d("Sam-D", tag + ": dtlMag = " + (CategoryResponse.MagazineSubCategory) dtlMag);
		Log.d("Sam-D", tag + ": --------");
		for (final Object dtlNews : this.newsCategory.itemFactory)
			Log.d("Sam-D", tag + ": dtlNews = " + (CategoryResponse.NewsItem) dtlNews);
		Log.d("Sam-D", tag + ": ========");
	}

	public static class AppMessage extends JsonEntity {
		@NonNull
		public String redirectUid = "";
		@NonNull
		public String display = "N";

		@NonNull
		@Override
		public String toString() {
			return StringHelper.arrayToString(this.redirectUid, this.display);
		}

		@Override
		public void fromJson(@NonNull final JSONObject obj) throws JSONException {
			// Both keys are required. If "display" is missing, redirectUid has already been
			// overwritten by the time the exception is thrown.
			this.redirectUid = obj.getString("redirectToNewUId");
			this.display = obj.getString("display");
		}
	}
}
