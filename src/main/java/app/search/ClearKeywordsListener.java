package app.search;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * Click listener for the "clear keywords" button.
 * Clears the list of saved search keywords from both the adapter and persistent storage.
 */
public class ClearKeywordsListener implements View.OnClickListener {
    public final SearchController controller;

    public ClearKeywordsListener(SearchController controller) {
        this.controller = controller;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onClick(View v) {
        SearchController.KeywordAdapter adapter = controller.keywordAdapter;

        adapter.keywords.clear();
        // Saving right after clearing leaves the stored history empty too, so a later reload does
        // not bring the keywords back.
        adapter.keywords.saveToPref(controller.host.app);
        adapter.notifyDataSetChanged();
    }
}
