package app.store.sort;

import app.library2.ThemeGroupData;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

/**
 * Stores the theme data on the fragment before starting the request, so bindContent runs with
 * this data in place.
 */
public class ThemeRequestTask implements Runnable {
    public final StoreFragment fragment;
    public final ThemeGroupData themeData;
    public final MainAct2b activity;

    public ThemeRequestTask(StoreFragment fragment, ThemeGroupData themeData, MainAct2b activity) {
        this.fragment = fragment;
        this.themeData = themeData;
        this.activity = activity;
    }

    @Override
    public void run() {
        fragment.themeProdData = themeData;
        StoreFragment.bindContent(fragment, "prvStartRequestDataGetThemeProdData()", activity);
    }
}
