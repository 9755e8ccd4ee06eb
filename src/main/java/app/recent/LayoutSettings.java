/*
 * Reading layout settings that convert to and from a JSON object. Orientation, text size, padding
 * and the page list are required keys when parsing, while "dir" is optional both ways. The page
 * list is a list of raw JSON values that round-trips in order through a JSON array.
 */
package app.recent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonItem;
import app.json.PaddedList;
import app.util4.StringHelper;

public class LayoutSettings extends JsonItem
{
	public int screenOrientation;
	@Nullable public String direction;
	public int textSize;
	public int padding;
	@NonNull public final PageValueList pageList = new PageValueList();  // Integer / Boolean


	@Override public @NonNull String toString()
	{
		return StringHelper.arrayToString(screenOrientation, direction, textSize, padding, pageList);
	}


	@Override public void fromJson(@NonNull JSONObject jsonObj) throws JSONException
	{
		screenOrientation = jsonObj.getInt("screenOrientation");
		// Unlike the getInt calls, a missing "dir" does not throw, so direction becomes
		// optString's fallback value, which is null.
		direction = jsonObj.optString("dir", null);
		textSize = jsonObj.getInt("textSize");
		padding = jsonObj.getInt("padding");
		// getJSONArray throws JSONException when "pageList" is missing or is not an array.
		pageList.fromJson(jsonObj.getJSONArray("pageList"));
	}


	@Override public @NonNull JSONObject toJson() throws JSONException
	{
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("screenOrientation", screenOrientation);
		// A null direction is left out of the JSON entirely, which fromJson reads back as null.
		if (direction != null) jsonObj.put("dir", direction);
		jsonObj.put("textSize", textSize);
		jsonObj.put("padding", padding);
		jsonObj.put("pageList", pageList.toJsonArray());
		return jsonObj;
	}


	public static class PageValueList extends PaddedList<Object>
	{
		/**
		 * Supplies Integer.MIN_VALUE whenever the base list asks for a new element.
		 */
		@Override public @NonNull Object newElement() { return Integer.MIN_VALUE; }

		/**
		 * Replaces the values with those of the array, in order.
		 */
		public void fromJson(@NonNull JSONArray array) throws JSONException
		{
			// The list is cleared first, so leftover values never mix with the array's values. An
			// empty array leaves the list empty.
			clear();
			for (int ii = 0; ii < array.length(); ii++)
				add(array.get(ii));
		}

		@NonNull public JSONArray toJsonArray()
		{
			JSONArray array = new JSONArray();
			for (Object value : this)
				array.put(value);
			return array;
		}
	}
}
