/*
 * Base for objects filled from one JSON object. fromJsonCont parses the text and passes the object
 * to the subclass's fromJson. Invalid text or a bad field makes it log the class name and
 * exception and return false instead of throwing.
 */
package app.net.json;

import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonEntity {
    public boolean fromJsonCont(@NonNull String cont) {
        try {
            JSONObject jsonObj = new JSONObject(cont);
            // If fromJson throws partway through, fields it already set keep their new values even
            // though false is returned.
            fromJson(jsonObj);
            return true;
        } catch (JSONException e) {
            Log.e("Dana-K", "AbsJsonEntity.fromJsonCont(): getClass().getSimpleName() = " + getClass().getSimpleName());
            Log.e("Dana-K", "AbsJsonEntity.fromJsonCont(): e = " + e);
            return false;
        }
    }

    public abstract void fromJson(@NonNull JSONObject jsonObj) throws JSONException;
}
