/*
 * Handles a tap on a saved-keyword row: copies that row's label text into the search field and
 * shows the soft keyboard, without submitting a search.
 */
package app.search;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class KeywordClickListener implements View.OnClickListener {
    public final TextView label;
    public final SearchController.KeywordAdapter adapter;

    public KeywordClickListener(SearchController.KeywordAdapter adapter,
                                TextView label) {
        this.adapter = adapter;
        this.label = label;
    }

    @Override
    public void onClick(View src) {
        EditText etSearch = adapter.controller.getSearchInput();

        CharSequence keyword = label.getText();
        // setText fires SearchTextWatcher, so a non-empty keyword also makes the clear button
        // visible.
        etSearch.setText(keyword);

        SearchController.showKeyboard(adapter.controller);
    }
}
