/*
 * Reloads the saved keyword history from preferences into the keyword adapter and redraws the
 * whole list; submitKeyword runs it at the end of the keyword list's fade-out.
 */
package app.search;

import android.annotation.SuppressLint;

public class RefreshKeywordsRunnable implements Runnable {
    public final SearchController controller;

    public RefreshKeywordsRunnable(SearchController controller) {
        this.controller = controller;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void run() {
        SearchController.KeywordAdapter adapter = controller.keywordAdapter;

        adapter.keywords.loadFromPref(controller.host.app);
        adapter.notifyDataSetChanged();
    }
}
