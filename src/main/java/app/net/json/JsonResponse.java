/*
 * Parses a server reply holding "status", "msg" and, on success, "data". fromJsonCont2 is the
 * entry point: it keeps the raw text, parses it, and returns true only when parsing worked and
 * status is 200. On a successful status the data element is read as an object or array, chosen by
 * expectedType, and handed to processObject or processArray. Subclasses override these to take the
 * payload. fromPref2 runs the same parse on text stored in the app preferences under a key.
 */
package app.net.json;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ErrorLogger;
import app.util3.AppContext;
import app.util4.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponse {
    public static final int EXP_TYPE_OF_DATA_ELEM_IS_JSON_OBJECT = 1;
    /**
     * expectedType 0 means no data element is read; any value other than 0, 1 or 2 makes parse
     * fail.
     */
    public static final int EXP_TYPE_OF_DATA_ELEM_IS_JSON_ARRAY = 2;

    public final int expectedType;
    /**
     * Stays -1 until a reply is parsed, so isSuccess is false before any parse.
     */
    public int status = -1;
    public @NonNull
    String message = "";
    public @Nullable
    String content;

    public JsonResponse() {
        this(EXP_TYPE_OF_DATA_ELEM_IS_JSON_OBJECT);
    }

    public JsonResponse(int expectedType) {
        this.expectedType = expectedType;
    }

    /**
     * Returns the given object itself when the stored text parses with status 200. It returns null
     * when the key is absent, fromJsonCont2 returns false, or any exception escapes it.
     */
    @Nullable
    public static JsonResponse fromPref2(@NonNull AppContext mAppContext, @NonNull JsonResponse data,
                                         @NonNull String key) {
        String prefValue = mAppContext.getPrefs().getString(key, null);
        if (prefValue == null) return null;
        try {
            data = data.fromJsonCont2(prefValue) ? data : null;
        } catch (Exception e) {
            ErrorLogger.logWithException("fromPref(AbsApp, AbsJsonData, String): e = ", e, "Dana-K");
            return null;
        }
        return data;
    }

    @MainThread
    public boolean fromJsonCont2(@Nullable String cont) {
        // The raw text is kept even when parsing later fails.
        content = cont;
        // For null input, message is set to "cont == null" and onError supplies the failing result
        // without calling parse.
        OperationResult simpResult = content == null ? onError(content, message = "cont == null") :
                parse(cont);
        if (!simpResult.success) {
            final String tag = getClass().getSimpleName();
            Log.e("Dana-K", tag + ".fromJsonCont(): !simpResult.isSuccess()");
            Log.e("Dana-K", tag + ".fromJsonCont(): simpResult.getErrMsg() = " + simpResult.message);
            return false;
        }
        return isSuccess();
    }

    private @NonNull
    OperationResult parse(@NonNull String cont) {
        try {
            JSONObject jsonObj = new JSONObject(cont);
            // getInt and getString throw when a key is missing, so status may already be set when
            // a missing "msg" sends control to the catch below.
            status = jsonObj.getInt("status");
            message = jsonObj.getString("msg");
            // A reply with a non-200 status still yields a successful OperationResult here,
            // without reading "data"; fromJsonCont2 then returns false through isSuccess.
            if (isSuccess()) {
                switch (expectedType) {
                    case 0:
                        // no data element expected
                        break;
                    case EXP_TYPE_OF_DATA_ELEM_IS_JSON_OBJECT: {
                        JSONObject jsonData = jsonObj.getJSONObject("data");
                        processObject(jsonData);
                        break;
                    }
                    case EXP_TYPE_OF_DATA_ELEM_IS_JSON_ARRAY: {
                        JSONArray jsonData = jsonObj.getJSONArray("data");
                        processArray(jsonData);
                        break;
                    }
                    default:
                        message = "Unexpected mExpTypeOfDataElem <" + expectedType + ">";
                        return onError(cont, message);
                }
            }
        } catch (JSONException | NullPointerException e) {
            message = e.toString();
            return onError(cont, message);
        }
        return new OperationResult(true);
    }

    /**
     * Only exactly 200 counts; for example a reply with status 201 is treated as a failure.
     */
    public boolean isSuccess() {
        return status == 200;
    }

    /**
     * It is a function for processing the elements of JSONArray, developer
     * should override the function if the type is JSONArray.
     *
     * @param jsonData_elem the JSON array taken from the response
     * @throws JSONException if JSON failed to load
     */
    public void processArray(@NonNull JSONArray jsonData_elem) throws JSONException {
        // The default only logs when the declared type is array, so a subclass that expects an
        // array and forgets to override leaves the data unused.
        if (expectedType == EXP_TYPE_OF_DATA_ELEM_IS_JSON_ARRAY) {
            Log.e("Dana-K", "prtProcDataElem(JSONArray): Should be overrode.");
        }
    }

    /**
     * It is a function for processing the element of JSONObject, developer
     * should override the function if the type is JSONObject.
     *
     * @param jsonData_elem the JSON object taken from the response
     * @throws JSONException if JSON failed to load
     */
    public void processObject(@NonNull JSONObject jsonData_elem) throws JSONException {
        // Like processArray, this only logs, and only when the declared type is object.
        if (expectedType == EXP_TYPE_OF_DATA_ELEM_IS_JSON_OBJECT) {
            Log.e("Dana-K", "prtProcDataElem(JSONObject): Should be overrode.");
        }
    }

    /**
     * Logs the raw text and message under the subclass name and wraps the message in a failed
     * result. It does not assign this.message; parse sets that field before calling.
     */
    public final @NonNull
    OperationResult onError(@Nullable String cont, @NonNull String message) {
        final String tag = getClass().getSimpleName();
        Log.e("Dana-K", tag + ".prvOnError(): cont = " + cont);
        Log.e("Dana-K", tag + ".prvOnError(): msg = " + message);
        return new OperationResult(false, message);
    }

    @Override
    public String toString() {
        return StringHelper.arrayToString(status, message);
    }
}
