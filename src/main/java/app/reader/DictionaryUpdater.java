/*
 * Runnable, posted to the UI thread by the dictionary bridge, that parses one dictionary JSON
 * entry and fills the panel's views through the bridge's panel reference. Only the first heteronym
 * and that heteronym's first definition are shown, and missing string fields become empty text.
 */
package app.reader;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryUpdater implements Runnable {
    //---------------------------------------------------------------------------------------------
    public final DictionaryPanel.DictionaryJsBridge bridge;

    // json:
    public final String json;


    //---------------------------------------------------------------------------------------------
    public DictionaryUpdater(
        DictionaryPanel.DictionaryJsBridge aDictionaryJsBridge,
        String aJson
    ) {
        this.bridge = aDictionaryJsBridge;
        this.json = aJson;
    }


    /** Implements {@link Runnable}. */
    @Override
    public void run() {
        try {
            JSONObject jSONObject = new JSONObject(this.json);
            // The title is set first, so it stays visible even if a later step fails.
            String title = jSONObject.optString("title", "");
            this.bridge.panel.wordView.setText(title);

            JSONArray heteronyms = jSONObject.optJSONArray("heteronyms");
            // An empty heteronyms array makes getJSONObject throw JSONException, which the catch
            // below logs; the title is kept, and the other views stay as they were cleared before
            // this task ran.
            JSONObject elem = heteronyms.getJSONObject(0);
            String bopomofo = elem.optString("bopomofo", "");
            String bopomofo2 = elem.optString("bopomofo2", "");
            this.bridge.panel.bopomofoView.setText(bopomofo);
            this.bridge.panel.bopomofo2View.setText(bopomofo2);

            JSONArray definitions = elem.optJSONArray("definitions");
            // An empty definitions array fails the same way, but later: the bopomofo views are
            // already filled, while the definition, synonym, antonym and example views stay empty.
            elem = definitions.getJSONObject(0);
            String def = elem.optString("def", "");
            String example = elem.optString("example", "");
            String antonyms = elem.optString("antonyms", "");
            String synonyms = elem.optString("synonyms", "");
            this.bridge.panel.definitionView.setText(def);

            // Drops two characters from each end, so a 7-character example shows characters 2 to
            // 4. Examples of 3 characters or fewer are skipped, and the view stays cleared.
            if (example.length() > 3)
                this.bridge.panel.exampleView.setText(example.subSequence(2, example.length() - 2));

            // Synonyms and antonyms are shown as the raw strings from the JSON, with no
            // reformatting.
            this.bridge.panel.synonymsView.setText(synonyms);
            this.bridge.panel.antonymsView.setText(antonyms);
        } catch (JSONException e) {
            Log.e("Kai-E", "DictionaryManager.updateUI().run(): e = " + e);
        }
    }
}
