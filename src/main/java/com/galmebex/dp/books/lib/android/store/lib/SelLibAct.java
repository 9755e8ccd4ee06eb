/*
 * Screen for choosing a library. It shows tabbed lists by library type, an optional recent tab,
 * and a keyword search that swaps the tabs for a results fragment. onCreate wires the header
 * icons, then either fetches library data over the network through SelLibLoadCallback or, when
 * offline, uses cached data. Both routes store the data in libraryData and build the pager with
 * setupPager. performSearch reads libraryData and searchInput and replaces the result fragment.
 * Picking a library either finishes with it under the "simpLib" extra, or starts a login whose
 * result, with request code 0, onActivityResult checks before finishing the same way.
 */
package com.galmebex.dp.books.lib.android.store.lib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.action.CookieHelper;
import app.analytics.AnalyticsTracker;
import base.BaseActivity;
import app.common.ContextUtils;
import app.libapi.BaseLibDataCaller;
import app.libapi.GetLibDataCaller;
import app.library2.LibraryResult;
import app.library.LibraryItem;
import app.melvatix.BackClickListener;
import app.melvatix.ClearSearchListener;
import app.melvatix.LibPageChangeListener;
import app.melvatix.LibSearchWatcher;
import app.melvatix.LibraryListFragment;
import app.melvatix.SearchClickListener;
import app.melvatix.SearchSubmitListener;
import app.ui.TintTouchListener;
import app.ui2.DialogUtils;
import app.ui2.TaiwanVariants;
import app.ui2.UtilityKt;

import com.google.android.material.tabs.TabLayout;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 選擇圖書館。
 */
public class SelLibAct extends BaseActivity<App> {
    //<editor-fold desc="VAR">
    //region [[ Var ]]
    public static final int DEFAULT_INDEX = 0;
    public FragmentManager fragmentManager;
    public LibraryResult libraryData;
    /**
     * searching is set when OpenSearchClickListener opens the search bar; searchRunning is set
     * once performSearch starts filtering.
     */
    public boolean searching, searchRunning;
    /**
     * performSearch hides listLayout and shows searchFragmentContainer to display results.
     */
    public LinearLayout listLayout;
    public RelativeLayout searchBar;
    public FrameLayout searchFragmentContainer;
    public EditText searchInput;
    //endregion
    //</editor-fold>

    //<editor-fold desc="Initial">
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates through a context themed with the no-action-bar style, so that theme applies to
        // this view tree.
        LayoutInflater inflater = LayoutInflater.from(getThemedContext(R.style.NoActionBarTheme));
        setContentView(inflater.inflate(R.layout.act_sel_lib, null));

        Intent itSelLib = getIntent();
        // When the "isAuto" extra is true, the screen-view analytics at the end of onCreate are
        // skipped.
        boolean isAutoRedLogin = itSelLib.getBooleanExtra("isAuto", false);

        final ImageView backImageView = findViewById(R.id.ivBack);
        backImageView.setOnClickListener(new BackClickListener(this));
        backImageView.setOnTouchListener(new TintTouchListener(2011028957));

        final ImageView openSearchImageView = findViewById(R.id.ivOpenSearch);
        openSearchImageView.setOnClickListener(new OpenSearchClickListener(this));
        openSearchImageView.setOnTouchListener(new TintTouchListener(2011028957));

        final ImageView searchImageView = findViewById(R.id.ivSearch);
        searchImageView.setOnClickListener(new SearchClickListener(this));
        searchImageView.setOnTouchListener(new TintTouchListener(2011028957));

        final ImageView clearImageView = findViewById(R.id.ivClear);
        clearImageView.setOnClickListener(new ClearSearchListener(this));
        clearImageView.setOnTouchListener(new TintTouchListener(2011028957));

        // Online, the data loads asynchronously and the pager is built in the callback. Offline,
        // cached data builds the pager at once; with no cache, only a no-network snackbar appears
        // and the pager gets no adapter.
        if (ContextUtils.isNetworkAvailable(this)) {
            GetLibDataCaller.fetchLibData(this, new SelLibLoadCallback(this), null);

        } else {
            libraryData = LibraryResult.fromCache(app);
            if (libraryData != null) {
                ViewPager viewPager = getPager();
                setupPager(viewPager);
                TabLayout tabs = findViewById(R.id.select_library_tablayout);
                tabs.setupWithViewPager(viewPager);
            } else {
                UtilityKt.showSnackbarRes(this, (RelativeLayout) findViewById(R.id.rlMain), R.string.no_network, R.drawable.icon_remind_notice);
            }
        }

        searchBar = findViewById(R.id.rlSearch);
        // The search bar starts hidden until the open-search icon reveals it.
        searchBar.setVisibility(View.GONE);

        searchInput = findViewById(R.id.etSearch);
        // performSearch uses fragmentManager, listLayout and searchFragmentContainer, so they must
        // be set before any search runs.
        fragmentManager = getSupportFragmentManager();
        listLayout = findViewById(R.id.select_library_list_layout);
        searchFragmentContainer = findViewById(R.id.select_library_search_fragment);
        ViewPager pager = getPager();
        pager.addOnPageChangeListener(new LibPageChangeListener(this));

        searchInput.addTextChangedListener(new LibSearchWatcher(this));
        searchInput.setOnEditorActionListener(new SearchSubmitListener(this));

        if(!isAutoRedLogin){
            BaseActivity.logEventParam(app, analytics, "view_screen", "screen_name", "/選擇圖書館");
            AnalyticsTracker.sendPageView2(app, "選擇圖書館");
        }
    }

    /**
     * Looks the pager up on every call; the offline path, onCreate and the load callback all use
     * this method.
     */
    public final ViewPager getPager() {
        return findViewById(R.id.select_library_viewpager);
    }

    /**
     * Requires libraryData to be non-null. Builds a "recent" tab only when the history list is
     * non-empty, then one tab per library type in order.
     */
    public final void setupPager(@NonNull ViewPager viewPager) {
        LibPagerAdapter adapter = new LibPagerAdapter(this.getSupportFragmentManager());
        ArrayList<LibraryResult.LibraryType> libraryList = libraryData.types;

        List<?> historyLibs = app.getHistoryLibList();
        int historyLibCount = historyLibs.size();
        // For example, two history entries and three types give four tabs: recent at position 0,
        // then the three types. With no history, the first type sits at position 0.
        if (historyLibCount != 0) {
            LibraryListFragment history = LibraryListFragment.newInstance(0, null);
            String fragName = getStringFormatted(R.string.recent);
            adapter.mFragmentList.add(history);
            adapter.mFragmentTitleList.add(fragName);
        }
        for (LibraryResult.LibraryType type : libraryList) {
            // Mode 1 carries the type's libraries; the recent fragment uses mode 0 with no list,
            // and search results use mode 2.
            LibraryListFragment fragment = LibraryListFragment.newInstance(1, type.libraries);
            String title = type.typeName;
            adapter.mFragmentList.add(fragment);
            adapter.mFragmentTitleList.add(title);
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * The fragment and title lists are filled in parallel before setAdapter. A position indexes
     * both, so the two must stay the same length.
     */
    public class LibPagerAdapter extends FragmentPagerAdapter {
        @NonNull public final List<Fragment> mFragmentList = new ArrayList<>();
        @NonNull public final List<String> mFragmentTitleList = new ArrayList<>();

        public LibPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @NonNull @Override public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override public int getCount() {
            return mFragmentList.size();
        }

        @Override public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    //</editor-fold>
    public static void performSearch(SelLibAct selLibAct) {
        // Returns without doing anything until library data has loaded, or when the input is
        // empty.
        String searching = selLibAct.searchInput.getText().toString();
        if (selLibAct.libraryData == null || searching.isEmpty())
            return;

        selLibAct.searchRunning = true;
        LibraryResult libraryData = selLibAct.libraryData;
        // Keywords are split on single spaces; for example, "city east" gives two keywords, which
        // are passed together to containsKeyword with the Taiwan variant table.
        String[] keywords = searching.split(" ");
        LibraryResult.LibraryList matchedLibs = new LibraryResult.LibraryList();
        // 只列出標示為 "Y" 且名稱符合關鍵字的圖書館
        for (LibraryResult.LibraryType type : (java.util.List<LibraryResult.LibraryType>) (java.util.List) libraryData.types) {
            for (Object item : type.libraries) {
                LibraryResult.Library lib = (LibraryResult.Library) item;
                // Only libraries whose display flag equals "Y" are searched, so display must be
                // non-null here.
                if (lib.display.equals("Y") && UtilityKt.containsKeyword(lib.libName, TaiwanVariants.TAIWAN_VARIANT, keywords)) {
                    matchedLibs.add(lib);
                }
            }
        }

        // Shows the result container, hides the tab list and closes the keyboard before the
        // results fragment is built.
        selLibAct.searchFragmentContainer.setVisibility(View.VISIBLE);
        selLibAct.listLayout.setVisibility(View.GONE);
        DialogUtils.hideSoftInput(selLibAct.findViewById(R.id.etSearch));

        // Mode 2 marks a search-result list of the matched libraries, which may be empty.
        LibraryListFragment frag = LibraryListFragment.newInstance(2, matchedLibs);

        //開始設定 fragment
        FragmentTransaction transaction = selLibAct.fragmentManager.beginTransaction();
        final int targetResId = R.id.select_library_search_fragment;

        Class<? extends LibraryListFragment> fragClass = LibraryListFragment.class;
        String fragName = fragClass.getName();

        // replace, with the class name as tag, swaps out any earlier result fragment in the
        // container rather than stacking a new one.
        transaction.replace(targetResId, frag, fragName);

        //必須完成transaction
        transaction.commit();

        // Logs the raw query text as search_term, not the split keywords.
        BaseActivity.logEventParam(selLibAct.app, selLibAct.analytics, "search_library", "search_term", searching);

    }

    //<editor-fold desc="Utility">
    @Override public void goBack() {
        // Backing out finishes with RESULT_CANCELED, no data, and a slide-out-to-right animation.
        int resultCode = RESULT_CANCELED;
        Intent intent = null;
        int animId = R.anim.translate_out_to_right_500;
        ContextUtils.finishWithResult(this, resultCode, intent, animId);
    }

    //click library call-back
    public void onLibraryClicked(@NonNull LibraryResult.Library library) {
        Objects.requireNonNull(library);
        // Libraries marked open, or already accessible, return at once with the "simpLib" extra.
        // Others go through CookieHelper.startLogin with request code 0, which onActivityResult
        // handles.
        if (library.isOpen.equals("Y") || app.isLibAccessible(library.uid)) {
            // toAccount converts the list entry into the LibraryItem form that is returned under
            // "simpLib".
            LibraryItem simpleLibAcnt = library.toAccount();
            Intent intent = new Intent();
            intent.putExtra("simpLib", simpleLibAcnt);

            int resultCode = RESULT_OK;
            int animId = R.anim.translate_out_to_right_500;
            ContextUtils.finishWithResult(this, resultCode, intent, animId);
        } else {  // 開通圖書館
            LibraryItem simpLib = library.toAccount();
            final int reqCode = 0;

            CookieHelper.startLogin(this, simpLib, reqCode, true);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 0: {
                // A login that returns no intent is ignored, and the screen stays open.
                if (intent == null) break;
                LibraryItem simpLib = (LibraryItem) intent.getSerializableExtra("simpLib");
                // Finishes only when the returned library is present and now accessible; otherwise
                // the user stays here to pick again.
                if (simpLib != null && app.isLibAccessible(simpLib.uid)) {
                    Intent data = new Intent();
                    data.putExtra("simpLib", simpLib);
                    ContextUtils.finishWithResult(this, RESULT_OK, data, R.anim.translate_out_to_right_500);
                }
                break;
            }
            default: {
                // Any other request code is logged and passed on to the base class.
                Log.i("Trace-I", "SelLibAct.onActivityResult(): super.onActivityResult()");
                Log.i("Trace-I", "SelLibAct.onActivityResult(): requestCode = " + requestCode);
                Log.i("Trace-I", "SelLibAct.onActivityResult(): resultCode = " + resultCode);
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Callback class that loads library data.
     */
    public static class SelLibLoadCallback extends BaseLibDataCaller<SelLibAct> {
        public SelLibLoadCallback(SelLibAct activity) {
            super(activity, false);
        }

        @Override public void handleCanceled(int responseCode, String message) {
            // actRef.get() may return null; in that case no snackbar is shown.
            super.handleCanceled(responseCode, message);
            SelLibAct activity = actRef.get();
            if (activity == null) return;
            showErrorSnackbar((RelativeLayout) activity.findViewById(R.id.rlMain), message);
        }

        @Override public void onLibDataLoaded(LibraryResult result) {
            super.onLibDataLoaded(result);
            SelLibAct activity = actRef.get();
            if (activity == null) return;

            // Stores the result before setupPager, which reads libraryData, then attaches the tabs
            // to the pager.
            activity.libraryData = result;

            ViewPager viewPager = activity.getPager();
            activity.setupPager(viewPager);
            TabLayout tabs = activity.findViewById(R.id.select_library_tablayout);
            tabs.setupWithViewPager(viewPager);
        }
    }
    //</editor-fold>
}
