/*
 * Drives a search panel made of a text field, a saved-keyword history list and a paged book result
 * list run by BookListController. The listener classes in this package call back into it:
 * submitKeyword records the query, starts a search through the abstract onSearchStart, trackSearch
 * and requestFirstPage hooks, and moves the keyword to the front of the history kept in
 * preferences. keywordAdapter stays null until bindViews creates it along with every view
 * listener, so bindViews has to run before the panel is used. hide clears the field at once and
 * the result items after its slide-out animation ends.
 */
package app.search;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.dp.books.lib.android.R;

import app.books.ui.TouchListenerBinder;
import app.booklist.BookListController;
import app.drawer.AdapterHost;
import app.model3.ListItem;
import app.recent.SearchKeywordList;
import app.ui.ImageTintHelper;
import app.ui.TintTouchListener;
import app.ui.ViewAnimator;
import app.ui2.DialogUtils;
import app.ui2.ItemViewHolder;
import app.ui2.UtilityKt;
import app.ui2.ViewIdHolder;
import app.util3.AppContext;
import base.BaseActivity;

import java.lang.ref.WeakReference;

public abstract class SearchController {
    /**
     * Created in the constructor on the rvBookList view; its adapter holds the result items that
     * hide, the clear button and an emptied field all clear.
     */
    public @NonNull
    BookListController bookList;

    /**
     * Last submitted text, set by submitKeyword even when empty, and shown in the result header.
     */
    public @NonNull
    String keyword = "";

    public boolean panelOpen = false;

    /**
     * Picks the header text in bindHeader: false shows only the keyword, true adds the result
     * count; submitKeyword resets it to false before each search.
     */
    public boolean showResults = false;

    public @NonNull
    final BaseActivity<?> host;

    public @NonNull
    View view;

    public @NonNull
    final SearchCallback callback;

    /**
     * When null or not visible, showList does nothing and submitKeyword skips the history update.
     */
    public @Nullable
    SearchState state;

    /**
     * Null until bindViews runs; ClearKeywordsListener and RefreshKeywordsRunnable read it.
     */
    public KeywordAdapter keywordAdapter;

    public SearchController(@NonNull BaseActivity<?> host,
                            @NonNull SearchCallback searchCallback,
                            @NonNull View view) {
        this.host = host;
        this.callback = searchCallback;
        this.view = view;

        // Setting even a null listener marks the view clickable, so taps on bare panel areas stop
        // here rather than reaching views beneath.
        view.setOnClickListener(null);

        // HeaderCallbacks is passed in, so the list's item events reach the SearchCallback and its
        // header shows the keyword text.
        this.bookList = new BookListController(host,
                SearchController.class.getSimpleName(),
                view.findViewById(R.id.rvBookList),
                false,
                1,
                false,
                false,
                new HeaderCallbacks());
    }

    /**
     * Fades the keyword history back in only when the state is visible and the list is currently
     * GONE; a VISIBLE or INVISIBLE list is left as it is.
     */
    public static void showList(SearchController controller) {
        if (controller.state != null && controller.state.visible) {
            View view = controller.getKeywordListView();

            if (view.getVisibility() == View.GONE) {
                ViewAnimator.fadeIn(view, -1L);
            }
        }
    }

    /**
     * Reads the field into keyword first, so an empty field still overwrites the previous keyword
     * before the snackbar appears and no search starts.
     */
    public static void submitKeyword(SearchController controller,
                                     EditText etSearch) {
        controller.keyword = etSearch.getText().toString();

        if (controller.keyword.isEmpty()) {
            UtilityKt.showSnackbarRes(controller.host,
                    controller.view,
                    R.string.no_keyword,
                    R.drawable.icon_remind_notice);
        } else {
            // trackSearch runs right after onSearchStart, before any results have loaded.
            controller.onSearchStart();
            controller.trackSearch();

            // Resetting showResults before rebuildItems makes the rebuilt header show only the
            // keyword until something sets showResults true.
            controller.showResults = false;
            controller.bookList.adapter.rebuildItems();

            // A false return from onQuery makes the controller call requestFirstPage.
            if (!controller.callback.onQuery(controller.keyword)) {
                controller.requestFirstPage();
            }

            if (controller.state != null && controller.state.visible) {
                AppContext app = controller.host.app;

                // The history is reloaded from preferences rather than taken from keywordAdapter,
                // and saved back before the adapter is refreshed.
                SearchKeywordList keywords = new SearchKeywordList();
                keywords.loadFromPref(app);

                String keywordName = controller.keyword;

                SearchKeywordList.SearchKeyword keywordModel = new SearchKeywordList.SearchKeyword();
                keywordModel.keyword = keywordName;

                // move the keyword to the top of the history, keeping at most 10 entries
                for (int i = 0; i < keywords.size(); i++) {
                    SearchKeywordList.SearchKeyword keyword = (SearchKeywordList.SearchKeyword) keywords.get(i);

                    if (keyword.keyword.equals(keywordModel.keyword)) {
                        keywords.remove(i);
                        break;
                    }
                }

                keywords.add(0, keywordModel);

                while (keywords.size() > 10) {
                    keywords.remove(keywords.size() - 1);
                }

                keywords.saveToPref(app);

                RefreshKeywordsRunnable endAction = new RefreshKeywordsRunnable(controller);

                // The adapter reload runs only as the end action of this fade-out, so when the
                // list is not VISIBLE no reload happens here.
                View cont = controller.getKeywordListView();
                if (cont.getVisibility() ==
                        View.VISIBLE) {
                    ViewAnimator.fadeOutAndSetVisibility(cont,
                            -1,
                            View.GONE,
                            endAction);
                }
            }
        }
    }

    public static void showKeyboard(SearchController controller) {
        DialogUtils.showSoftInput(controller.getSearchInput());
    }

    /**
     * The text field is cleared and the keyboard hidden at once, while the result items are
     * cleared and onDone runs only when the slide-out animation ends.
     */
    public void hide(@Nullable Runnable onDone) {
        this.panelOpen = false;

        Runnable onHide = new Runnable() {
            @Override
            public void run() {
                bookList.adapter.clearItems();

                if (onDone != null) {
                    onDone.run();
                }
            }
        };

        // Resets the book list's load state flags, the reverse of the visible flag that
        // ControllerRef sets.
        ViewIdHolder loadState = bookList.loadState;
        if (loadState != null) {
            loadState.visible = false;
            loadState.selected = false;
        }

        ViewAnimator.animateOut(this.view,
                -1,
                View.GONE,
                onHide,
                com.radaee.viewlib.R.anim.translate_out_to_right_500);

        EditText etSearch = getSearchInput();
        // Clearing the text also fires SearchTextWatcher, which clears the result items right away
        // and hides the clear button.
        etSearch.setText("");

        DialogUtils.hideSoftInput(etSearch);

        // The drawer is unlocked only for hosts that implement AdapterHost.
        if (host instanceof AdapterHost) {
            ((AdapterHost) host).setDrawerLocked(false);
        }
    }

    /**
     * Wires each panel control to its listener and creates keywordAdapter, which loads the saved
     * history when constructed; addTextChangedListener appends, so a second call adds a second
     * SearchTextWatcher.
     */
    public void bindViews() {
        view.setOnClickListener(null);

        ImageView ivBack = view.findViewById(R.id.ivBack);
        BackClickListener clickListener = new BackClickListener(this);
        ivBack.setOnClickListener(clickListener);
        ImageTintHelper.applyTintOnTouch(AppContext.tintColor, ivBack);

        ImageView ivSmallSearch = view.findViewById(R.id.ivSmallSearch);
        // ivSmallSearch may be absent from the layout; then only the keyboard's search action
        // submits a query.
        if (ivSmallSearch == null) {
            Log.e("DevTag", "prvProcessViewIvSmallSearch(): ivSmallSearch == null");
        } else {
            SearchClickListener searchClickListener = new SearchClickListener(this);
            ivSmallSearch.setOnClickListener(searchClickListener);
            ImageTintHelper.applyTintOnTouch(AppContext.tintColor, ivSmallSearch);
        }

        EditText etSearch = getSearchInput();

        SearchActionListener actionListener = new SearchActionListener(this);
        etSearch.setOnEditorActionListener(actionListener);

        SearchTextWatcher searchTextWatcher = new SearchTextWatcher(this);
        etSearch.addTextChangedListener(searchTextWatcher);

        SearchTouchListener touchListener = new SearchTouchListener(this);
        etSearch.setOnTouchListener(touchListener);

        ImageView ivClose = view.findViewById(R.id.ivClose);
        CloseClickListener closeClickListener = new CloseClickListener(this);
        ivClose.setOnClickListener(closeClickListener);

        int tintColor = AppContext.tintColor;
        TintTouchListener tintTouchListener = new TintTouchListener(tintColor);
        ivClose.setOnTouchListener(tintTouchListener);

        View llKeywordList = getKeywordListView();
        // Same null-listener step as the constructor: the history container becomes clickable, so
        // taps on its empty space stop there.
        llKeywordList.setOnClickListener(null);

        TextView tvRemove = view.findViewById(R.id.tvRemove);
        ClearKeywordsListener clearKeywordsListener = new ClearKeywordsListener(this);
        tvRemove.setOnClickListener(clearKeywordsListener);

        tintColor = AppContext.tintColor;
        TouchListenerBinder.attachTouchListener(tintColor, tvRemove);

        RecyclerView rvKeywordList = view.findViewById(R.id.rvKeywordList);
        LinearLayoutManager manager =
                new LinearLayoutManager(host.getLocalizedContext());
        rvKeywordList.setLayoutManager(manager);

        this.keywordAdapter = new KeywordAdapter();
        rvKeywordList.setAdapter(keywordAdapter);

        // Dragging the history list hides the keyboard.
        rvKeywordList.addOnScrollListener(new ScrollHideListener(this));
    }

    /**
     * Looked up by id on every call rather than cached.
     */
    public final EditText getSearchInput() {
        return view.findViewById(R.id.etSearch);
    }

    public final View getKeywordListView() {
        return view.findViewById(R.id.llKeywordList);
    }

    /**
     * Called right after onSearchStart for each non-empty submission, before any results exist.
     */
    @Deprecated
    public abstract void trackSearch();

    public abstract void onSearchStart();

    /**
     * Called by HeaderCallbacks.loadNextPage when the book list asks for more results.
     */
    public abstract void requestNextPage();

    /**
     * Called for each non-empty submission unless SearchCallback.onQuery returns true.
     */
    public abstract void requestFirstPage();

    /**
     * Bridges BookListController and SearchCallback: item creation, binding and clicks are
     * forwarded to the callback, while the header view and its text are produced here.
     */
    public class HeaderCallbacks implements BookListController.ItemHolder {
        @Override
        public int getPageType() {
            return 1;
        }

        @Override
        public @Nullable
        View createItemView(@NonNull ViewGroup parent,
                            @NonNull LayoutInflater layoutInflater,
                            int viewType) {
            return callback.createHeaderView(parent, layoutInflater, viewType);
        }

        @Override
        public void bindListDetails(@NonNull View view, @NonNull ListItem item) {
            callback.onItemBound(view, item);
        }

        @Override
        public boolean onBookLongClick(@NonNull View v, @NonNull ListItem item) {
            return callback.onItemLongClick(v, item);
        }

        @Override
        public void onBookClick(@NonNull View view, @NonNull ListItem item) {
            callback.onBookClick(view, item);
        }

        @Override
        public boolean hasMedia(@NonNull ListItem item) {
            return false;
        }

        @Nullable
        @Override
        public View createHeaderView(@NonNull ViewGroup parent, @NonNull LayoutInflater layoutInflater) {
            int resourceId = R.layout.v3_tv_search_book_customize_header;

            return layoutInflater.inflate(resourceId, parent, false);
        }

        @Override
        public boolean bindTitle(@NonNull TextView textView, @NonNull ListItem item) {
            return callback.bindTitle(textView, item);
        }

        @Override
        public void bindCoverDetails(@NonNull View view, @NonNull ListItem item) {
        }

        /**
         * Example: keyword "cat", showResults true and three type-1 items fill
         * keyword_search_results with "cat" and "3"; with showResults false only the keyword
         * string is formatted. The final cast needs the inflated header root to be a TextView.
         */
        @Override
        public void bindHeader(@NonNull View view, int pos) {
            // number of result rows of type 1
            int count = 0;

            for (Object listItem : bookList.adapter.items) {
                if (((BookListController.ListItem) listItem).type == 1) {
                    count++;
                }
            }

            String contentDescription;
            if (showResults) {
                contentDescription =
                        view.getContext().getString(R.string.keyword_search_results,
                                keyword,
                                String.valueOf(count));
            } else {
                contentDescription =
                        view.getContext().getString(R.string.keyword, keyword);
            }

            ((TextView) view).setText(contentDescription);
        }

        @Nullable
        @Override
        public View createViewForType(@NonNull ViewGroup layout, @NonNull LayoutInflater layoutInflater, int parentHeight) {
            return null;
        }

        @Override
        public void loadNextPage() {
            SearchController.this.requestNextPage();
        }

        @Override
        public boolean showHeader() {
            return true;
        }
    }

    /**
     * Shows the saved search history, loaded from preferences on creation; each bound row gets a
     * KeywordClickListener tied to its label, so a tap copies that keyword into the field.
     */
    public class KeywordAdapter extends RecyclerView.Adapter {
        public final SearchKeywordList keywords = new SearchKeywordList();

        /**
         * Gives KeywordClickListener access to the outer controller.
         */
        final SearchController controller = SearchController.this;

        public KeywordAdapter() {
            this.keywords.loadFromPref(host.app);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = host.getThemedInflater();
            int layout = R.layout.v3_rl_keyword_list_item;

            View view = layoutInflater.inflate(layout, parent, false);

            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            SearchKeywordList.SearchKeyword keywordModel = (SearchKeywordList.SearchKeyword) keywords.get(position);

            View convertView = itemViewHolder.itemView;
            int keywordId = R.id.tvKeyword;
            TextView tvKeyword = convertView.findViewById(keywordId);
            tvKeyword.setText(keywordModel.keyword);

            // A new listener is set on every bind, so a recycled row never keeps the previous
            // keyword's listener.
            KeywordClickListener clickListener = new KeywordClickListener(this, tvKeyword);
            itemViewHolder.itemView.setOnClickListener(clickListener);

            ViewAnimator.setTintOnTouch(itemViewHolder.itemView, AppContext.tintColor);
        }

        @Override
        public int getItemCount() {
            return keywords.size();
        }
    }

    /**
     * Holds the controller only weakly, so this object by itself does not keep the controller and
     * its views alive; constructing one marks the book list's load state visible.
     */
    public static class ControllerRef {
        public final int mode;

        public final @NonNull
        WeakReference<SearchController> controllerRef;

        public ControllerRef(@NonNull SearchController controller, int mode) {
            this.controllerRef = new WeakReference<>(controller);
            this.mode = mode;

            ViewIdHolder loadState = controller.bookList.loadState;
            if (loadState != null) {
                loadState.visible = true;
            }
        }
    }

    /**
     * visible gates showList and the history update in submitKeyword.
     */
    public static class SearchState {
        public boolean ready;
        public boolean visible;
        public boolean pending;
    }

    public interface SearchCallback {
        @Nullable
        View createHeaderView(@NonNull ViewGroup parent, @NonNull LayoutInflater layoutInflater, int viewType);

        void onItemBound(@NonNull View v, @NonNull ListItem item);

        void onBookClick(@NonNull View v, @NonNull ListItem item);

        boolean bindTitle(@NonNull TextView titleView, @NonNull ListItem item);

        boolean onItemLongClick(@NonNull View v, @NonNull ListItem item);

        /**
         * Returning false makes submitKeyword call requestFirstPage.
         */
        boolean onQuery(@NonNull String keyword);

        /**
         * True means the back press is handled; false makes BackClickListener hide the panel.
         */
        boolean onBackPressed2();
    }
}
