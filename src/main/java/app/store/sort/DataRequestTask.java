/*
 * Runnable that defers handing book list data to a StoreFragment, passing both to the static
 * onNewBookData when run.
 */
package app.store.sort;

import app.library2.BookListData;

public class DataRequestTask implements Runnable {
    public final StoreFragment fragment;
    public final BookListData data;

    public DataRequestTask(StoreFragment fragment, BookListData data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        StoreFragment.onNewBookData(fragment, data);
    }
}
