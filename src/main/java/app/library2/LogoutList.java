/*
 * Collects logout strings from a JSON response; loadFrom appends them in array order.
 */
package app.library2;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util3.AppContext;

public class LogoutList extends ArrayList<String>
{
	public void loadFrom(@NonNull final JSONObject jsonObj) throws JSONException
	{
		// A missing key leaves the list unchanged. loadFrom never clears the list, so each call
		// appends to its earlier contents.
		if (jsonObj.has("logoutList"))
		{
			final JSONArray jsonArrayLogoutList = jsonObj.getJSONArray("logoutList");
			for (int idx = 0; idx < jsonArrayLogoutList.length(); ++idx)
				this.add(jsonArrayLogoutList.getString(idx));
		}
		final	String	unit = AppContext.currentUnit;
	}
}
