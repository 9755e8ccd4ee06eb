/*
 * Reads an expiry in two forms: a string under notafter and a numeric timestamp under notafter_ts.
 * Both keys are required, since getString and getLong throw when a key is absent.
 */
package app.library2;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonResponse;
import app.util4.StringHelper;

public class ExpiryData extends JsonResponse {
    public String notAfter;
    public long notAfterTs;  // TimeStamp

    public ExpiryData() {
        super(1);
    }

    @Override
    public void processObject(@NonNull JSONObject inObj) throws JSONException {
        notAfter = inObj.getString("notafter");
        notAfterTs = inObj.getLong("notafter_ts");
    }

    @Override @NonNull
    public String toString() {
        return StringHelper.arrayToString(status, message, notAfter, notAfterTs);
    }
}
