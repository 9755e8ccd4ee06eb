/*
 * A list filled from a JSON array in which every entry must be an object. Each entry gets a fresh
 * element from createElement and is filled by that element's own fromJson. fromJsonCont replaces
 * the contents and reports failure as false after logging.
 */
package app.net.json;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonEntityList<E extends JsonEntity> extends ArrayList<E> {
    public boolean fromJsonCont(@NonNull String cont) {
        // Clearing first makes the parse replace the contents; after a failure the list holds only
        // the elements parsed before the bad entry.
        clear();
        try {
            fromJsonArray(new JSONArray(cont));
            return true;
        } catch (JSONException e) {
            Log.e("Dana-K", "AbsJsonList.fromJsonCont(): getClass().getSimpleName() = " + getClass().getSimpleName());
            Log.e("Dana-K", "AbsJsonList.fromJsonCont(): e = " + e);
            return false;
        }
    }

    protected @NonNull
    abstract E createElement();

    /**
     * Does not clear, so calling it directly appends to existing elements. getJSONObject throws
     * for a non-object entry, which stops the loop at that index.
     */
    public void fromJsonArray(@NonNull JSONArray jsonArray) throws JSONException {
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObj = jsonArray.getJSONObject(index);
            E value = createElement();
            value.fromJson(jsonObj);
            add(value);
        }
    }
}
