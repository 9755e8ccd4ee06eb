/*
 * Parses a sync reply that adds one s_id string to the fields the parent reads. fromJson runs the
 * parent's parsing first, and toString lists status, message and the id.
 */
package app.json2;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import app.sync.SyncResponse;
import app.util4.StringHelper;

/**
 * A {@link SyncResponse} that also reads the {@code s_id} field.
 */
public class BookItem extends SyncResponse
{
    // -----------------------------------------------------------------------------------
    @NonNull public String sId = "";

    // -----------------------------------------------------------------------------------
    @NonNull
    @Override
    public String toString()
    {
        return StringHelper.arrayToString(status, message, sId);
    }

    @Override
    public void fromJson(@NonNull final JSONObject  json)
            throws JSONException
    {
        super.fromJson(json);
        // getString throws JSONException if s_id is missing, after the parent's fields have
        // already been filled.
        sId = json.getString("s_id");
    }
}
