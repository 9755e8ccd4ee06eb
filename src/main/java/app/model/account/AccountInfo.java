/*
 * Holds one stored login account and converts it to and from a JSON object. toJson writes every
 * field under fixed upper-case keys, plus "dispId" for the display id. The String constructor
 * reads the same keys back, so the text from toString can rebuild an equal record. The six
 * upper-case string keys are required; dispId and IS_REMEMBER are optional. getKey derives an
 * identity string whose form depends on the app type.
 */
package app.model.account;

import androidx.annotation.NonNull;

import java.io.Serializable;

import app.util3.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo implements Serializable {
    public @NonNull
    String businessId = "";
    public @NonNull
    String account = "";
    /**
     * Has no initializer, so it stays null unless a constructor sets it; the boolean constructor
     * leaves it null.
     */
    public String displayId;
    public @NonNull
    String cookieValue = "";
    public String password = "";
    public String email = "";
    public String lastLoginTime = "";
    public boolean remember;

    /**
     * Sets only remember; the string fields keep their "" defaults and displayId stays null.
     */
    public AccountInfo(boolean remember) {
        this.remember = remember;
    }

    /**
     * App type APP_TYPE_2B gives businessId + "_" + account, so "B1" and "u2" give "B1_u2"; every
     * other app type gives account alone.
     */
    public @NonNull
    String getKey(int appType) {
        switch (appType) {
            default:
                return account;
            case AppContext.APP_TYPE_2B:
                // key qualified by the business id
                return businessId + "_" + account;
        }
    }

    /**
     * True for any non-empty email string; email starts as "" and is never null unless a caller
     * assigns null.
     */
    public boolean hasEmail() {
        return email.length() > 0;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("BUSINESS_ID", businessId);
        jsonObj.put("ACCOUNT", account);
        jsonObj.put("PASSWORD", password);
        jsonObj.put("EMAIL", email);
        jsonObj.put("COOKIE_VALUE", cookieValue);
        jsonObj.put("LAST_LOGIN_TIME", lastLoginTime);
        // A null displayId is passed to put as is; org.json drops the key for a null value, and
        // the String constructor then falls back to "".
        jsonObj.put("dispId", displayId);
        jsonObj.put("IS_REMEMBER", remember);
        return jsonObj;
    }

    /**
     * Returns the toJson text, or the literal "error" if building the JSON throws.
     */
    @Override
    public @NonNull
    String toString() {
        try {
            JSONObject jsonObj = toJson();
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "error";
        }
    }

    /**
     * getString throws JSONException when any of the six upper-case keys is missing, which aborts
     * construction. A missing dispId becomes "" and a missing IS_REMEMBER becomes false.
     */
    public AccountInfo(@NonNull String cont) throws JSONException {
        JSONObject jsonObj = new JSONObject(cont);
        businessId = jsonObj.getString("BUSINESS_ID");
        account = jsonObj.getString("ACCOUNT");
        password = jsonObj.getString("PASSWORD");
        email = jsonObj.getString("EMAIL");
        cookieValue = jsonObj.getString("COOKIE_VALUE");
        lastLoginTime = jsonObj.getString("LAST_LOGIN_TIME");
        displayId = jsonObj.optString("dispId", "");
        remember = jsonObj.optBoolean("IS_REMEMBER");
    }

    /**
     * password and lastLoginTime keep their "" defaults here, while email is set to the
     * four-character string "null".
     */
    public AccountInfo(@NonNull String businessId, @NonNull String account, String displayId,
                       @NonNull String cookieValue, boolean remember) {
        this.businessId = businessId;
        this.account = account;
        this.displayId = displayId;
        this.cookieValue = cookieValue;
        email = "null";
        this.remember = remember;
    }
}
