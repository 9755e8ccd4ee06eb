/*
 * Parses a booklist array in which each entry carries a type, and routes the first new, popular
 * and editor entries into their fixed sections. Each section reads its optional book and mag
 * arrays into two item lists. Local flags keep only the first entry of each type; later duplicates
 * are logged and ignored. A type that matches no case falls through the switch and is skipped.
 */
package app.library2;

import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.net.json.JsonResponse;
import app.util4.StringHelper;

public class BookListData extends JsonResponse {
    public final NewSection newBooks = new NewSection();
    public final PopularSection popularBooks = new PopularSection();
    public final EditorSection editorBooks = new EditorSection();
    public final TrialSection trialBooks = new TrialSection();

    public BookListData() {
        super(1);
    }

    /**
     * These four subclasses add nothing to BookSection; each only gives its field a distinct type.
     */
    static public class NewSection extends BookSection {}
    static public class PopularSection extends BookSection {}
    static public class EditorSection extends BookSection {}
    static public class TrialSection extends BookSection {}

    @Override
    public void processObject(@NonNull JSONObject inJson) throws JSONException {
        JSONArray jArr = inJson.getJSONArray("booklist");
        boolean hasNew = false;
        boolean hasPopular = false;
        boolean hasEditor = false;
        boolean hasTrial = false;

        for (int i=0; i<jArr.length(); i++) {
            JSONObject jObj = jArr.getJSONObject(i);
            // getString throws when an entry lacks a type key, which ends the loop for all later
            // entries.
            switch (jObj.getString("type")) {
                case "new":
                    if (hasNew) Log.e("Mira-E", "prtProcessData(): TYPE_NEW duplicated.");
                    else {
                        newBooks.fromJson(jObj);
                        hasNew = true;
                    }
                    break;
                case "popular":
                    if (hasPopular) Log.e("Mira-E", "prtProcessData(): TYPE_POPULAR duplicated.");
                    else {
                        popularBooks.fromJson(jObj);
                        hasPopular = true;
                    }
                    break;
                case "editor":
                    if (hasEditor) Log.e("Mira-E", "prtProcessData(): TYPE_EDITOR duplicated.");
                    else {
                        editorBooks.fromJson(jObj);
                        hasEditor = true;
                    }
                    break;
                case "trial":
                    // trial entries are only checked for duplicates, not parsed
                    if (hasTrial) Log.e("Mira-E", "prtProcessData(): TYPE_TRIAL duplicated.");
                    else {
                        // Setting the flag is all that happens for a first trial entry, so
                        // trialBooks keeps its initial contents even though toString prints it.
                        hasTrial = true;
                    }
                    break;
            } // switch
        } // for i
    }

    @Override @NonNull
    public String toString() {
        // Sections are printed in the order new, editor, trial, popular, which differs from the
        // field order.
        return StringHelper.arrayToString(status, message,
                newBooks, editorBooks, trialBooks, popularBooks);
    }

    public abstract static class BookSection extends JsonEntity {
        public final BookItemList books = new BookItemList();
        public final BookItemList magazines = new BookItemList();

        @Override @NonNull
        public String toString() {
            return StringHelper.arrayToString(books, magazines);
        }

        @Override
        public void fromJson(@NonNull JSONObject inJsonObj) throws JSONException {
            // Both keys are optional. A missing book or mag key leaves that list as it was, so a
            // section with neither key adds no items.
            if (inJsonObj.has("book")) {
                JSONArray bookLst = inJsonObj.getJSONArray("book");
                books.fromJsonArray(bookLst);
            }

            if (inJsonObj.has("mag")) {
                JSONArray magLst = inJsonObj.getJSONArray("mag");
                magazines.fromJsonArray(magLst);
            }
        }
    } // class BookListData.BookSection
}
