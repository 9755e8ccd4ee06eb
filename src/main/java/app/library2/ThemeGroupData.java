/*
 * Parses a themed menu: an optional title, plus a themelist of ThemeEntry groups. Each group has a
 * weight, an id, a name, an optional type and its own list of ThemeBook items. loadFromPreferences
 * rebuilds an instance from JSON text cached in shared preferences, under a key derived from the
 * menu URL. ThemeEntry sorts by descending weight, and logThemes writes the list at debug level.
 */
package app.library2;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.app.App;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.net.json.JsonResponse;
import app.request.DebugLog;
import app.util3.AppContext;
import app.util4.StringHelper;

public class ThemeGroupData extends JsonResponse {
    public @NonNull String titleText = "";
    public final ThemeGroupList themeList = new ThemeGroupList();

    public ThemeGroupData() {
        super(1);
    }

    @Nullable
    public static ThemeGroupData loadFromPreferences(@NonNull AppContext inAppCtx, @NonNull String inUrlMenu) {
        SharedPreferences pref = inAppCtx.getPrefs();
        // When nothing is stored under the key, the string is null and the method returns null
        // without parsing.
        String outStr = pref.getString(App.themeProdDataKey(inUrlMenu), null);
        if (outStr != null) {
            ThemeGroupData outObj = new ThemeGroupData();
            // fromJsonCont2 reports parse success as a boolean. When it returns false, the new
            // object is dropped and null is returned.
            if (outObj.fromJsonCont2(outStr)) {
                return outObj;
            }
        }

        return null;
    }

    @Override
    public void processObject(@NonNull JSONObject inObj) throws JSONException {
        // titleText is optional and defaults to an empty string, but themelist is required.
        titleText = inObj.optString("titleText", "");
        themeList.fromJsonArray(inObj.getJSONArray("themelist"));
    }

    public void logThemes(@NonNull String inTag) {
        Log.d("Mira-D", inTag + ": ========");
        Log.d("Mira-D", inTag + ": mThemeList.size() = " + themeList.size());
        for (Object theme : themeList) {
            Log.d("Mira-D", inTag + ": theme = " + (ThemeEntry) theme);
        }

        DebugLog.log(inTag, ": ========", "Mira-D");
    }

    @Override @NonNull
    public String toString() {
        return StringHelper.arrayToString(status, message, themeList);
    }


    static public class ThemeBook extends BookInfo {
        public @NonNull String sort = "";

        @Override @NonNull
        public String toString() {
            return StringHelper.arrayToString(sort, bookName, bookId, itemsId, cover);
        }

        @Override
        public void fromJson(@NonNull JSONObject inJsonObj) throws JSONException {
            // The base BookInfo fields are read first, and the sort key after them is required.
            super.fromJson(inJsonObj);
            // "sort":"M","bookid":"8117190","itemsid":"20161230_NEXW_1781_MA",
            sort = inJsonObj.getString("sort");
        }
    }

    static public class ThemeBookList extends JsonEntityList {
        @NonNull
        @Override
        public JsonEntity createElement() { return new ThemeBook(); }
    }

    static public class ThemeEntry extends LabeledItem implements Comparable {
        public int weight;
        public int type;
        public final ThemeBookList books = new ThemeBookList();

        @Override
        public int compareTo(@NonNull Object o) {
            ThemeEntry other = (ThemeEntry)o;
            // The arguments are swapped so that higher weights sort first: weights 3 and 7 order
            // as 7, 3.
            return Integer.compare(other.weight, weight);
        }

        @Override @NonNull
        public String toString() {
            return StringHelper.arrayToString(index, label, weight, books);
        }

        @Override
        public void fromJson(@NonNull JSONObject inJsonObj) throws JSONException {
            // "themename": "8月精選讀物", "themeid": "500", "weight": "551001",
            weight = inJsonObj.getInt("weight");
            label = inJsonObj.getString("themename");
            // themeid can arrive as a JSON string, as in the sample above. getInt accepts numeric
            // strings, so index still receives an int.
            index = inJsonObj.getInt("themeid");
            // type is optional and becomes 0 when absent.
            type = inJsonObj.optInt("type");
            books.fromJsonArray(inJsonObj.getJSONArray("booklist"));
        }
    }

    static public class ThemeGroupList extends JsonEntityList {
        @NonNull
        @Override
        public JsonEntity createElement() { return new ThemeEntry(); }
    }
}
