/*
 * Prefetches the items just past the last visible position while the list scrolls. On each scroll
 * it asks the callback for the page type and the total count, and calls prefetchItem for the next
 * few positions. It stops for good once a position reaches the total. Layout managers that are not
 * a LinearLayoutManager (or one of its subclasses) are ignored.
 */
package app.booklist;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public final LoadMoreCallback callback;

    /**
     * Once this is true, onScrolled returns at once; nothing in this class sets it back to false.
     */
    public boolean reachedEnd = false;

    public LoadMoreScrollListener(LoadMoreCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        if (reachedEnd) {
            return;
        }
        final RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        // On an empty list this is -1, so the loop below starts at position 0.
        final int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // Prefetches 9 items ahead for page type 0 (grid covers), and 3 items ahead otherwise.
        final int loadMore = callback.getPageType() == 0 ? 9 : 3;
        // For example, with the last visible position at 10 and page type 0, positions 11 to 19
        // are asked for; if the total is 15, positions 11 to 14 are prefetched and position 15
        // sets reachedEnd.
        for (int i = lastVisibleItemPosition + 1; i <= lastVisibleItemPosition + loadMore; i++) {
            if (i >= callback.getTotalCount()) {
                reachedEnd = true;
                break;
            }
            callback.prefetchItem(i);
        }
    }

    public interface LoadMoreCallback {
        int getPageType();
        int getTotalCount();
        void prefetchItem(int i);
    }
}
