package app.reader;

public class SearchResultsUpdater implements Runnable {
    public final SearchPanel searchPanel;
    public final SearchResultList results;

    public SearchResultsUpdater(SearchPanel searchPanel, SearchResultList results) {
        this.searchPanel = searchPanel;
        this.results = results;
    }

    public void run() {
        // An empty result list leaves the current rows as they are; the loading indicator is
        // dismissed either way.
        if (!results.isEmpty()) {
            searchPanel.resultAdapter.clear();
            searchPanel.resultAdapter.addAll(results);
            searchPanel.resultAdapter.notifyDataSetChanged();
        }
        searchPanel.loadingIndicator.dismiss();
    }
}
