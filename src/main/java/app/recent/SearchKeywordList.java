/*
 * Search keywords stored as a JSON array under the "searchKeyword" preference. Each element is an
 * object holding one "keyword" string, and JsonList builds elements through createElement. If
 * stored text is missing or cannot be parsed, loading leaves the list empty.
 */
package app.recent;

import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonItem;
import app.json.JsonList;
import app.net.json.JsonEntity;
import app.util3.AppContext;

public class SearchKeywordList extends JsonList
{
	public static class SearchKeyword extends JsonItem
	{
		public String keyword;


		@Override public void fromJson(@NonNull JSONObject jsonObj) throws JSONException
		{
			keyword = jsonObj.getString("keyword");
		}


		@Override public @NonNull JSONObject toJson() throws JSONException
		{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("keyword", keyword);
			return jsonObj;
		}
	}


	@Override public @NonNull JsonEntity createElement() { return new SearchKeyword(); }


	public void loadFromPref(@NonNull AppContext context)
	{
		// Without a stored value the default "[]" gives an empty list, and text that fails to
		// parse clears the list.
		String jsonText = context.getPrefs().getString("searchKeyword", "[]");
		if (jsonText == null || !fromJsonCont(jsonText))
			clear();  // invalid
	}


	public void saveToPref(AppContext context)
	{
		try
		{
			String jsonText = toJsonArray().toString();
			// The whole list overwrites the stored value. A serialization failure is only logged,
			// and the earlier saved value stays in place.
			context.saveString("searchKeyword", jsonText);
		}
		catch (JSONException e) { Log.e("Nora-K", "prvToPref(): e = " + e); }
	}
}
