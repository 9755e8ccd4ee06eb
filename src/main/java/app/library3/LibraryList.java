/*
 * Parses a JSON array of library entries into Library elements. Each Library reads a uid and a
 * libname in fromJson, and createElement hands the base list type a new blank Library.
 */
package app.library3;

import androidx.annotation.NonNull;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.util4.StringHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryList extends JsonEntityList<LibraryList.Library> {

    @Override @NonNull
    public Library createElement() {
        return new Library();
    }

    public static class Library extends JsonEntity implements Serializable {

        @NonNull public String uid;
        @NonNull public String libname;

        /**
         * Both fields start as a placeholder string so they are non-null until fromJson overwrites
         * them.
         */
        public Library() {
            super();
            uid = "????????";
            libname = "????????";
        }

        @Override @NonNull
        public String toString() {
            return StringHelper.arrayToString(
                    uid, libname
            );
        }

        @Override
        public void fromJson(@NonNull JSONObject jObj) throws JSONException {
            // getString throws JSONException when a key is missing; if only libname is absent, uid
            // has already been replaced.
            uid = jObj.getString("uid");
            libname = jObj.getString("libname");
        }
    }
}
