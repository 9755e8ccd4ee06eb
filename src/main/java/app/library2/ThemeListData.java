/*
 * Parses a response whose top level is a JSON array of themes, each giving an integer id and a
 * name, into a ThemeList. logThemes writes the list and its size at debug level.
 */
package app.library2;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.net.json.JsonResponse;
import app.request.DebugLog;
import app.util4.StringHelper;

public class ThemeListData extends JsonResponse implements Serializable {
    public final ThemeList themeList = new ThemeList();

    public ThemeListData() {
        // The object-based responses in this package pass 1 and override processObject; this one
        // passes 2 and overrides processArray.
        super(2);
    }

    @Override
    public void processArray(@NonNull JSONArray inArr) throws JSONException {
        themeList.fromJsonArray(inArr);
    }

    public void logThemes(@NonNull String inTag) {
        Log.d("Mira-D", inTag + ": ========");
        Log.d("Mira-D", inTag + ": mThemeList.size() = " + themeList.size());
        for (Object theme : themeList) {
            Log.d("Mira-D", inTag + ": theme = " + (Theme) theme);
        }

        DebugLog.log(inTag, ": ========", "Mira-D");
    }

    @Override @NonNull
    public String toString() {
        return StringHelper.arrayToString(status, message, themeList);
    }

    public static class Theme extends LabeledItem {
        @Override
        public void fromJson(@NonNull JSONObject inJsonObj) throws JSONException {
            // Both id and themeName are required. The id is stored as the LabeledItem index and
            // the name as its label.
            index = inJsonObj.getInt("id");
            label = inJsonObj.getString("themeName");
        }
    }

    public static class ThemeList extends JsonEntityList {
        @Override @NonNull
        public JsonEntity createElement() { return new Theme(); }
    }
}
