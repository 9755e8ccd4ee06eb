package app.json;

import androidx.annotation.NonNull;

import app.net.json.JsonEntityList;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JsonList<E extends JsonItem> extends JsonEntityList<E>
{
    /**
     * Converts the elements of this list into a {@link JSONArray}.
     */
    @NonNull public JSONArray toJsonArray() throws JSONException
    {
        JSONArray jsonArray = new JSONArray();
        // Array order follows list order; the first toJson() failure throws and no array is
        // returned.
        for(E jsonImage : this)
            jsonArray.put(jsonImage.toJson());

        return jsonArray;
    }
}
