package app.json;

import androidx.annotation.NonNull;

import app.net.json.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for JsonList elements; toJsonArray() calls toJson() on each one.
 */
public abstract class JsonItem extends JsonEntity
{
    /**
     * Each item class needs to define how to convert into a {@link JSONObject}.
     */
    @NonNull public abstract JSONObject toJson() throws JSONException;
}
