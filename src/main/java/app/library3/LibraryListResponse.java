/*
 * Response whose body carries a "librarylist" array, parsed into the libraries field. The
 * constructor passes 1 to JsonResponse and starts with an empty LibraryList.
 */
package app.library3;

import androidx.annotation.NonNull;

import app.net.json.JsonResponse;
import app.util4.StringHelper;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryListResponse extends JsonResponse implements Serializable {

    @NonNull
    public final LibraryList libraries;

    public LibraryListResponse() {
        super(1);
        this.libraries = new LibraryList();
    }

    @Override
    public void processObject(@NonNull final JSONObject jObj) throws JSONException {
        // getJSONArray throws JSONException when the key is missing or not an array, so such a
        // body fails instead of giving an empty list.
        final JSONArray jItems = jObj.getJSONArray("librarylist");
        libraries.fromJsonArray(jItems);
    }

    @Override @NonNull
    public String toString() {
        // status and message come from JsonResponse.
        return StringHelper.arrayToString(
                status, message, libraries
        );
    }
}
