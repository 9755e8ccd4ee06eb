/*
 * Parses a JSON response holding a token and a display id, and offers TokenPayload to read claims
 * out of such a token. The TokenPayload constructor splits the token on dots and passes the middle
 * segment to decodePayload. That method Base64-decodes the segment, parses the text as JSON and
 * fills uid, itemId and expireTimestamp. Failures are only logged, so any claim can still be null
 * afterwards.
 */
package app.library2;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.ErrorLogger;
import app.net.json.JsonResponse;
import app.util3.AppContext;
import app.util4.StringHelper;

public class AuthTokenData extends JsonResponse {
    @Nullable public String token;
    @Nullable public String displayId;

    public AuthTokenData() {
        super(1);
    }

    @Override
    public void processObject(@NonNull JSONObject inObj) throws JSONException {
        token = inObj.getString("token");
        displayId = inObj.getString("displayID");
    }

    static public class TokenPayload {
        @Nullable public String uid;
        @Nullable public String itemId;
        @Nullable public Long expireTimestamp;
        @NonNull public final String rawToken;

        public TokenPayload(@NonNull String token) {
            rawToken = token;
            // actually <header>.<message>.<signature>
            String[] strArr = token.split("\\.");
            // A segment count other than three is only logged. With fewer than two segments the
            // strArr[1] read below throws, and the catch leaves every claim null.
            if (strArr.length  != 3 ) {
                Log.e("Mira-E", "prvParseToken(): strArr.length != 3");
            }

            try {
                decodePayload( strArr[1]);
            } catch (Exception e) {
                ErrorLogger.logWithException("prvParseToken(): e = ", e, "Mira-E");
            }
        }

        @Nullable
        public Date getExpireDate() {
            // expireTimestamp holds seconds while Date takes milliseconds, so 1500 becomes
            // 1,500,000.
            return (expireTimestamp != null) ? new Date(expireTimestamp * 1000) : null;
        }

        public boolean isExpired2(@NonNull Date inNow) {
            Date expDt = getExpireDate();
            if (expDt == null) {
                Log.e("Mira-E", "isExpired(): outDate == null <");
                Log.e("Mira-E", "isExpired():this = " + this);
                return false;
            }

            // An instant exactly at the expiry already counts as expired. When no expiry is known,
            // the check above returns false instead.
            return inNow.compareTo(expDt)  >= 0;
        }

        public final void decodePayload(@NonNull String inStr2) {
            String arrStrSec2 = null;

            // part 2
            try {
                byte[] compressedBytes = Base64.decode(inStr2, Base64.DEFAULT);
                arrStrSec2 = new String(compressedBytes);
            } catch (Exception e) {
                ErrorLogger.logWithException("prvDecodeTokenStrSec2(): e = ", e, "Mira-E");
                return;  // -->
            }

            try {
                JSONObject jObj2 = new JSONObject(arrStrSec2);
                // optString gives an empty string for a missing uid or id, but getLong throws when
                // outDate is absent. That leaves uid and itemId set and expireTimestamp null.
                uid = jObj2.optString("uid");
                itemId = jObj2.optString("id");
                expireTimestamp = jObj2.getLong("outDate");
            } catch (JSONException e2) {
                Log.e("Mira-E", "prvDecodeTokenStrSec2(): e2 = " + e2);
            }
        }

        @Override
        @NonNull
        public String toString() {
            Date expDt = getExpireDate();
            // Without a decoded expiry both nulls are concatenated as text, giving null(null).
            String dateStr = (expDt != null ? AppContext.dateFormatter.dateFormat.format(expDt) : null)
                    + "(" + expireTimestamp + ")";
            // the raw token is a credential and is kept out of the text
            return StringHelper.arrayToString(uid, itemId, dateStr);
        }
    } // class TokenPayload
}
