/*
 * Runs the in-book text search panel inside the epub_block_search view. The constructor wires the
 * back button, the query field and the result list. Submitting a query logs it, resets the reader
 * manager's search state, creates a separate web view and starts an asynchronous search on it
 * while a loading indicator shows. The adapter and indicator are public so a later step such as
 * SearchResultsUpdater can fill the rows and dismiss the indicator. Tapping a row loads that
 * result's chapter and hides the panel.
 */
package app.reader;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.reader.epub.EpubAct;
import com.galmebex.readlib.reader.epub.EpubBook;
import com.galmebex.readlib.reader.epub.ReaderManager;

import app.analytics.AnalyticsTracker;
import app.math.FloatPair;
import app.reader2.EpubLoadObserver;
import app.ui.common.ProgressDialogController;
import app.util3.AppContext;
import app.util3.AppUtils;
import app.video.UdnWebView;

public class SearchPanel {
    public final @NonNull EpubBook controller;
    public final @NonNull EpubAct activity;
    /**
     * Shown on every submit and left up until it is dismissed elsewhere, as SearchResultsUpdater
     * does.
     */
    public final @NonNull ProgressDialogController loadingIndicator = new ProgressDialogController();

    public final @NonNull SearchResultAdapter resultAdapter;
    public final View searchBlock;
    public final @NonNull SearchView searchView;

    /**
     * parent must contain epub_block_search, which in turn must contain search_ib_back, searchview
     * and search_list. Otherwise the calls on the lookups below throw a NullPointerException.
     */
    public SearchPanel(@NonNull EpubBook controller, @NonNull EpubAct activity, @NonNull View parent) {
        this.controller = controller;
        this.activity = activity;
        resultAdapter = new SearchResultAdapter();
        searchBlock = parent.findViewById(R.id.epub_block_search);
        // setOnClickListener marks the view clickable even with a null listener. Taps on the
        // panel's empty area are therefore consumed instead of reaching the reader beneath.
        searchBlock.setOnClickListener(null);
        searchBlock.findViewById(R.id.search_ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearch();
            }
        });
        searchView = searchBlock.findViewById(R.id.searchview);
        Context context = searchView.getContext();
        // The query text field of the platform SearchView is only reachable by its framework id
        View view = searchView.findViewById(context.getResources().getIdentifier("search_src_text", "id", "android"));
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.C5));
        }
        // Opens the view already expanded and editable, not as a collapsed icon.
        searchView.onActionViewExpanded();
        searchView.setQueryHint("搜尋文字");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String keyword) {
                // The tracker event is sent only for app type APP_TYPE_2B; the logEvent call below
                // runs for every type.
                if (activity.app.getAppType() == AppContext.APP_TYPE_2B) {
                    AnalyticsTracker.sendEvent2(activity.app, activity.getScreenName2(), "EPUB閱讀", "搜尋", keyword);
                }
                activity.logEvent2("epub_search", "search_term", keyword);

                // Resets the manager's search state before a new run: the new keyword, a fresh
                // TokenList sized to the book's page count, and an emptied result list.
                ReaderManager manager = activity.pageCalcState;
                manager.keyword = keyword;
                manager.searchList = new ReaderManager.TokenList(manager.reader.getPageCount(), null);
                manager.searchResults.clear();
                // Only one temporary web view is kept, so one left over from an earlier search is
                // removed before the new one is created.
                if (manager.activity.tempWebView != null) {
                    Log.e("Dana-E", "wvSearchCreate(): mWvSearch != null");
                    manager.activity.removeTempWebView();
                }
                manager.activity.tempWebView = manager.activity.createWebView();
                UdnWebView webView = manager.activity.tempWebView;

                if (webView == null) {
                    Log.e("Dana-E", "searchText(): wvSearch == null");
                } else {
                    EpubAct.setupWebView(manager.reader, webView);
                    // Passes start value 0, the keyword and the token of the list created above.
                    ReaderManager.AsyncSearch task = new ReaderManager.AsyncSearch(manager, 0, keyword, manager.searchList.token, null);
                    task.execute();
                }

                loadingIndicator.show(activity, activity.getStringFormatted(R.string.searching));
                // Returning false leaves the SearchView to carry out its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String keyword) {
                // Typing alone never starts a search; only a submit does.
                return false;
            }
        });
        // onActionViewExpanded focuses the field and can raise the keyboard, so the keyboard is
        // hidden until the user taps the field.
        AppUtils.hideKeyboard(activity, searchView);

        ListView searchList = searchBlock.findViewById(R.id.search_list);
        searchList.setAdapter(resultAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResult sResult = resultAdapter.getItem(position);
                if (sResult == null) {
                    Log.e("Dana-E", "onItemClick(): sResult == null");
                    return;
                }

                // startPosition is used as the chapter index and endPosition as the paragraph
                // within it. For example, result (3, 17) loads chapter 3 starting at paragraph 17.
                // If chapter 3 is fixed, it loads with no start paragraph.
                int paraIndex = sResult.startPosition;
                EpubLoadObserver.StartPara sps;
                if (controller.navigation.isFixedChapter(paraIndex)) {
                    sps = null;
                } else {
                    sps = new EpubLoadObserver.StartPara();
                    sps.paraIndex = sResult.endPosition;
                }
                activity.loadChapter(paraIndex, sps);
                hideSearch();
            }
        });
    }

    /**
     * isShown is also false when an ancestor is hidden; in that case the block keeps its
     * visibility and the keyboard is left alone.
     */
    public void hideSearch() {
        if (searchBlock.isShown()) {
            searchBlock.setVisibility(View.GONE);
            AppUtils.hideKeyboard(activity, searchView);
        }
    }

    /**
     * Reuses the catalog row layout: the snippet as the title, the result's place in the book as a
     * whole percent, and a fixed notes icon.
     */
    public class SearchResultAdapter extends ArrayAdapter<SearchResult> {
        public SearchResultAdapter() {
            super(activity, R.layout.reader_catalog_row);
        }

        @Override
        public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
            SearchResult model = getItem(position);
            // Inflates a row only when the list has none to recycle.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.reader_catalog_row, parent, false);
            }

            if (model == null) {
                Log.e("Dana-E", "getView(): model == null");
            } else {
                TextView tv = convertView.findViewById(R.id.catalog_row_tv);
                tv.setText(model.snippet);

                // The ratio is scaled to a whole percent. For example, 0.347 × 100 = 34.7, which
                // rounds to 35 and prints as "35%".
                int pageRatio = Math.round(controller.getPageRatio(new FloatPair(model.startPosition, model.endPosition, 0)) * 100);
                tv = convertView.findViewById(R.id.catalog_row_page);
                tv.setText(String.format("%s%%", pageRatio));
                tv.setVisibility(View.VISIBLE);
            }

            // The icon is set on every row, including one whose model is null.
            ImageView iv = convertView.findViewById(R.id.catalog_row_iv);
            iv.setImageResource(R.drawable.zzz_v2_icon_notes_1);
            iv.setVisibility(View.VISIBLE);
            return convertView;
        }
    }
}
