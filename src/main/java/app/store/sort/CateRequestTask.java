package app.store.sort;

import app.library2.AppMessageData;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

/**
 * Stores the category data on the fragment before starting the request, so bindContent runs
 * with this data in place.
 */
public class CateRequestTask implements Runnable {
    public final StoreFragment fragment;
    public final AppMessageData cateData;
    public final MainAct2b activity;

    public CateRequestTask(StoreFragment fragment, AppMessageData system, MainAct2b activity) {
        this.fragment = fragment;
        cateData = system;
        this.activity = activity;
    }

    @Override
    public void run() {
        fragment.bookCateData = cateData;
        StoreFragment.bindContent(fragment, "prvStartRequestDataGetLibBookCate()", activity);
    }
}
