/*
 * Runnable that opens the dictionary panel. If the panel is not yet shown, a non-empty word is put
 * in the input and searched by clicking the search button, and then the panel is made visible. An
 * empty word opens the panel without a search. The event is logged even when the panel was already
 * showing.
 */
package app.reader;

import android.view.View;

import com.galmebex.readlib.reader.epub.EpubAct;

public class ShowDictionaryTask implements Runnable {

    public final EpubAct act;

    /**
     * The word to lookup.
     */
    public final String word;

    public ShowDictionaryTask(EpubAct baseActivity, String word) {
        this.act = baseActivity;
        this.word = word;
    }

    @Override
    public void run() {
        DictionaryPanel orig = this.act.dictionaryCtl;

        View view1 = orig.view;
        if (!view1.isShown()) {
            String text = word;
            if (text.length() > 0) {
                orig.keyInput.setText(text);
                orig.searchButton.performClick();
            }
            view1.setVisibility(View.VISIBLE);
        }
        act.logEventSimple("epub_dictionary");
    }

}
