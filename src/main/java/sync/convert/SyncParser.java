/*
 * Turns a sync payload's JSON text into Outer objects, either as an ArrayList or as a HashMap
 * keyed by the JSON object's keys, and wraps them in a ParsedResult. convert picks the shape from
 * a one-letter type code, while convertJson picks it from the first non-blank character of the
 * text. convertList and convertMap both parse with the context's Gson into OuterMinify values and
 * build one Outer from each. Every failure reaches the caller as an Exception wrapping the cause.
 * The loading flag adds per-entry logging.
 */
package sync.convert;

import android.util.Log;

import androidx.annotation.NonNull;

import app.util3.AppContext;
import com.google.gson.reflect.TypeToken;
import com.galmebex.readlib.backup.v2sync.model.Outer;
import com.galmebex.readlib.backup.v2sync.model.minify.OuterMinify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SyncParser {

    /**
     * value holds either an ArrayList<Outer> or a HashMap<String, Outer>, so callers have to check
     * its runtime type before casting.
     */
    public static class ParsedResult {
        @NonNull public Object value;
        public ParsedResult(@NonNull ArrayList<Outer> paValue) {
            this.value = paValue;
            paValue.size();
        }
        public ParsedResult(@NonNull HashMap<String, Outer> paMapValue) {
            this.value = paMapValue;
            paMapValue.size();
        }
    }

    /**
     * Example: type "s" with text whose top level is an object with key "a" yields a map with one
     * entry under "a", while an unknown type such as "x" throws. Every error, the unknown-type one
     * included, is rethrown wrapped in a new Exception.
     */
    @NonNull public static ParsedResult convert(@NonNull AppContext paAppCtx,
                                                @NonNull String paType, @NonNull String paJsonStr) throws Exception {
        try {
            ParsedResult mrRes;
            switch (paType) {
                // Although default comes first, it runs only when no case label matches, because a
                // String switch jumps straight to the matching label.
                default: throw new Exception("Unexpected Sync-Type [" + paType + "]");
                case "l":
                case "p":
                    mrRes = convertList(paAppCtx, paJsonStr, false);
                    break;
                case "s":
                case "b":
                    mrRes = convertMap(paAppCtx, paJsonStr, false);
                    break;
                // For code "n", the shape comes from the text itself, not from the code.
                case "n":
                    mrRes = convertJson(paAppCtx, paJsonStr, false);
                    break;
            }
            return mrRes;
        }
        catch (Exception e) {
            throw new Exception(e);
        }
    }

    @NonNull public static ParsedResult convertList(@NonNull AppContext paAppCtx,
                                                    @NonNull String paJsonStr, boolean paIsPrvLoading) throws Exception {
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // OuterMinify objects rather than untyped maps.
            Type mrTypeTmp = new TypeToken<ArrayList<OuterMinify>>(){}.getType();
            // For empty text Gson returns null. The loop then throws, and the caller receives the
            // error wrapped.
            ArrayList<OuterMinify> mrOuterMinifyList = paAppCtx.gson.fromJson(paJsonStr, mrTypeTmp);
            ArrayList<Outer> mrOuterList = new ArrayList<>();
            for (OuterMinify item : mrOuterMinifyList) {
                if (paIsPrvLoading) {
                    item.logI();
                }
                mrOuterList.add(new Outer(item));
            }
            return new ParsedResult(mrOuterList);
        }
        catch (Exception e) {
            Log.e("Mika-E", "prvConvertHashMap(): e = " + e);
            throw new Exception(e);
        }
    }

    @NonNull public static ParsedResult convertMap(@NonNull AppContext paAppCtx,
                                                   @NonNull String paJsonStr, boolean paIsPrvLoading) throws Exception {
        try {
            Type mrTypeTmp = new TypeToken<HashMap<String, OuterMinify>>(){}.getType();
            HashMap<String, OuterMinify> mrOuterMap = paAppCtx.gson.fromJson(paJsonStr, mrTypeTmp);
            HashMap<String, Outer> mrOuterHashMap = new HashMap<>();
            String mrMapKeyTmp;
            OuterMinify mrOuterMinifyTmp;
            // Iteration follows HashMap order, which has no relation to the key order in the JSON.
            for (String key : mrOuterMap.keySet()) {
                mrMapKeyTmp = key;
                if (paIsPrvLoading) {
                    Log.d("Mika-D", "prvConvertHashMap(): mapKey = " + mrMapKeyTmp);
                }
                mrOuterMinifyTmp = mrOuterMap.get(mrMapKeyTmp);
                // Keys whose JSON value is null are dropped, so the result can be smaller than the
                // input: an object with "a" null and "b" set gives a single entry under "b".
                if (mrOuterMinifyTmp != null) {
                    if (paIsPrvLoading) {
                        mrOuterMinifyTmp.logI();
                    }
                    mrOuterHashMap.put(mrMapKeyTmp, new Outer(mrOuterMinifyTmp));
                }
            }
            return new ParsedResult(mrOuterHashMap);
        }
        catch (Exception e) {
            Log.e("Mika-E", "prvConvertHashMap(): e = " + e);
            throw new Exception(e);
        }
    }

    @NonNull public static ParsedResult convertJson(@NonNull AppContext paAppCtx,
                                                    @NonNull String paJsonData, boolean paIsPrvLoading) throws Exception {
        try {
            ParsedResult mrRes;
            // Only the first character after trimming decides: "  [" leads to convertList and "{"
            // to convertMap. Blank text makes substring throw, and that error is wrapped like the
            // others.
            String mrStr = paJsonData.trim().substring(0, 1);
            switch (mrStr) {
                default: throw new Exception("prvConvertNote(): unexpected char1 [" + mrStr + "]");
                case "{": {
                    mrRes = convertMap(paAppCtx, paJsonData, paIsPrvLoading);
                    break;
                }
                case "[": {
                    mrRes = convertList(paAppCtx, paJsonData, paIsPrvLoading);
                    break;
                }
            }
            return mrRes;
        }
        catch (Exception e) {
            // Errors from convertList or convertMap are wrapped again here, and once more when the
            // call comes through convert.
            throw new Exception(e);
        }
    }
}
