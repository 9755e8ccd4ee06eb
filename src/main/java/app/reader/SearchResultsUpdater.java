package app.reader;

public class SearchResultsUpdater implements Runnable {
    public final SearchPanel searchPanel;
    public final SearchResultList results;

    public SearchResultsUpdater(SearchPanel searchPanel, SearchResultList results) {
        this.searchPanel = searchPanel;
        this.results = results;
    }

    public void run() {
        // The rows of an earlier search are cleared even when this one found nothing; the loading
        // indicator is dismissed either way.
        searchPanel.resultAdapter.clear();
        if (!results.isEmpty()) {
            searchPanel.resultAdapter.addAll(results);
            searchPanel.resultAdapter.notifyDataSetChanged();
        }
        searchPanel.loadingIndicator.dismiss();
    }
}
