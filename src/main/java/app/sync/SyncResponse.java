package app.sync;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.util4.StringHelper;

/**
 * A reply of the sync API: its "status" (200 = success) and "msg" fields, read the same way as
 * {@link app.net.json.JsonResponse} reads them.
 */
public class SyncResponse extends JsonEntity
{
    public int status = -1;
    @NonNull
    public String message = "";

    public boolean isSuccess()
    {
        return status == 200;
    }

    @Override
    public String toString()
    {
        return StringHelper.arrayToString(status, message);
    }

    @Override
    public void fromJson(@NonNull final JSONObject  json)
            throws JSONException
    {
        status = json.getInt("status");
        message = json.getString("msg");
    }
}
