/*
 * Keeps the bookshelf page in step with the server. refreshShelf gathers the account of each
 * logged-in library into two parallel-list queries and starts the user-data and borrowing-history
 * requests together; UserDataCallback stores the reply and hands it to ShelfAdapter.setItems,
 * which turns the lends into filtered, sorted rows, while LendHisCallback pages through the
 * history on its own. The static syncTime, stamped by updateSyncTime, is compared with loadTime on
 * resume to choose between a network reload and a local rebuild from the cached userData. Logouts
 * the server reports are queued in LogoutMsgController and shown one alert at a time.
 */
package app.books.ui2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.readlib.v3.model.shelf.AbsShelfBook;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.analytics.AnalyticsTracker;
import app.api2.ApiPara;
import app.api2.IntApiPara;
import app.common.ContextUtils;
import app.cover.CoverLoadTask;
import app.library.LibraryItem;
import app.library.LibraryList;
import app.library2.ConfigBase;
import app.library2.ExpiryData;
import app.library2.LibraryBookList;
import app.library2.LibraryData;
import app.library2.LibraryResult;
import app.libapi.RenewBookRequest;
import app.model.account.AccountInfo;
import app.model3.Book;
import app.recent.RecentBookList;
import app.request.AsyncHttpGetUserData;
import app.request.LendHistoryTask;
import app.request.ReturnBookTask;
import app.shelf.EpubShelfBook;
import app.ui2.DrawableCache;
import app.ui2.ItemViewHolder;
import app.ui2.UtilityKt;
import app.util3.AppContext;
import com.galmebex.dp.books.lib.android.filter.ShelfFilterAct2b;
import download.BookFiles;
import download.DownloadUiListener;
import shelf.view.BaseSwipeFragment;
import shelf.view.BookViewHolder;
import shelf.view.ShelfItemBinder;

/**
 * The bookshelf page of the main screen: the lent books of every logged-in library, filtered and
 * sorted by the shelf filter, the recently read ones, and the links to the reservations, the
 * favourites and the borrowing history. The book menu's return and renew report back here.
 */
public class ShelfFragment extends BaseSwipeFragment<MainAct2b> implements SwipeRefreshLayout.OnRefreshListener {

    /** When a lend, reservation or favourite last changed; a shelf loaded before reloads on resume. */
    public static long syncTime;

    /**
     * Static, so one call marks every ShelfFragment whose loadTime is older as stale; each such
     * shelf reloads in onResumeAgain.
     */
    public static void updateSyncTime() {
        syncTime = System.currentTimeMillis();
    }

    /**
     * Set at the very start of refreshShelf, before any request, so a change stamped while a load
     * is in flight still leaves syncTime greater and forces a reload on resume.
     */
    public long loadTime;
    /**
     * The last user data received; null until the first successful reply and reset to null when no
     * library is logged in. The local rebuilds (filter, closed reader, resume) reuse it without a
     * request.
     */
    @Nullable public LibraryData userData;
    /**
     * Set only once the last history page arrives; while paging, or after an error, it keeps its
     * earlier value.
     */
    @Nullable public LibraryBookList lendHistory;
    /**
     * Replaced as a whole by the filter screen's result; this default instance is used until then.
     */
    @NonNull public ShelfFilterAct2b.FilterData filterState = new ShelfFilterAct2b.FilterData();
    /**
     * Null until createView runs, hence the checks before every use in the callbacks.
     */
    @Nullable public ShelfAdapter adapter;
    @NonNull public final LogoutMsgController logoutMsgController = new LogoutMsgController(this);

    @NonNull
    @Override
    public View createView(@NonNull MainAct2b act, @NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.v3_frag_shelf, container, false);
        final RecyclerView rvShelf = view.findViewById(R.id.rvShelf);
        rvShelf.setLayoutManager(new LinearLayoutManager(act));
        adapter = new ShelfAdapter(act, this);
        rvShelf.setAdapter(adapter);
        // swipeRefresh is a field of the base class; stopRefreshing and refreshShelf read it, so
        // it must be set here.
        swipeRefresh = view.findViewById(R.id.srlShelf);
        swipeRefresh.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MainAct2b act = getBaseActivity();
        // The first load turns the spinner on itself; onRefresh passes false because the swipe
        // gesture already shows it.
        if (act != null) refreshShelf(act, true);
    }

    @Override
    public void onResumeAgain() {
        final MainAct2b act = getBaseActivity();
        if (act == null) return;
        // Example: a return stamped syncTime at 1000 after a load at 900, so the shelf reloads;
        // otherwise the rows are only rebuilt from the cached userData, with no request.
        if (syncTime > loadTime) refreshShelf(act, false);
        // Downloads may have finished while the page was away.
        else if (adapter != null) adapter.setItems(act, userData);
    }

    /**
     * Results the main screen hands on: 4 is the shelf filter, 10001/10002 a closed reader (the
     * reading order changed); the lists, the logins and the rest reload the shelf.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        final MainAct2b act = getBaseActivity();
        if (act == null) return;
        switch (requestCode) {
            case 4:
                // The filter is replaced only on RESULT_OK with a FilterData extra under "data"; a
                // cancelled filter screen keeps the old one, yet the rows are still rebuilt.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final ShelfFilterAct2b.FilterData filter = (ShelfFilterAct2b.FilterData) data.getSerializableExtra("data");
                    if (filter != null) filterState = filter;
                }
                if (adapter != null) adapter.setItems(act, userData);
                break;
            case 10001:
            case 10002:
                if (adapter != null) adapter.setItems(act, userData);
                break;
            default:
                refreshShelf(act, false);
                break;
        }
    }

    @Override
    public void onRefresh() {
        final MainAct2b act = getBaseActivity();
        if (act != null) refreshShelf(act, false);
    }

    /**
     * Reloads the user data (lends, reservations, favourites, server logouts) and the borrowing
     * history of every logged-in library. With no library logged in the page asks for one.
     */
    public void refreshShelf(@NonNull MainAct2b act, boolean showProgress) {
        // Stamped before any early return, so the no-library and offline paths also count as a
        // load for onResumeAgain.
        loadTime = System.currentTimeMillis();
        final ApiPara para = new ApiPara();
        // The history query is a separate object from para, filled with the same three lists
        // below.
        final IntApiPara hisPara = new IntApiPara(0);
        for (LibraryItem lib : LibraryList.fromLoggedIn(act.app)) {
            // A union library sends the uid of the member the user can reach; a union with none
            // gives null and is left out of both queries.
            final String libUid = lib.isUnion2() ? lib.getAccessibleLibUid(act.app) : lib.uid;
            if (libUid == null) continue;
            // The three lists of each query are parallel, index i of each describing the same
            // library, so all six adds happen together after the null check.
            final AccountInfo account = act.app.getAccount(libUid);
            para.libUidList.add(libUid);
            para.acctList.add(account.account);
            para.m2bUm2List.add(account.cookieValue);
            hisPara.libUidList.add(libUid);
            hisPara.acctList.add(account.account);
            hisPara.m2bUm2List.add(account.cookieValue);
        }
        // No usable library: the cached data is dropped and setItems(null) leaves only the
        // not-logged-in row.
        if (para.libUidList.isEmpty()) {
            userData = null;
            lendHistory = null;
            stopRefreshing();
            if (adapter != null) adapter.setItems(act, null);
            return;
        }
        // Offline, userData and the rows stay as they were; only the spinner stops and the
        // no-internet notice appears.
        if (!ContextUtils.isNetworkAvailable(act)) {
            stopRefreshing();
            showNoInternet(getView());
            return;
        }
        hideNoInternet();
        // showProgress only turns the spinner on; each reply path of the user-data request turns
        // it off through stopRefreshing.
        if (showProgress && swipeRefresh != null) swipeRefresh.setRefreshing(true);
        // The favourites cache (detail page heart, favourites list) follows the logged-in libraries.
        act.app.initHelper();
        // The two requests run independently: the rows depend only on the user data, and a history
        // failure is only logged.
        AsyncHttpGetUserData.start(act, para, false, new UserDataCallback(this), null);
        LendHistoryTask.fetchLendHistory(act, hisPara, 0, new LendHisCallback(this));
    }

    public void stopRefreshing() {
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
    }

    /** Analytics of an action on a shelf book. */
    public void logBookAction(@NonNull MainAct2b act, @NonNull LibraryData.LendBook book, @NonNull String label) {
        AnalyticsTracker.sendEvent2(act.app, "我的書櫃", "書櫃", label, book.title);
    }

    /** Whether the book passes the shelf filter's download status and category. */
    public boolean matchesFilter(@NonNull MainAct2b act, @NonNull ShelfBookItem item) {
        // Downloaded means findFormat finds a file for the account of the book's library. Status 1
        // keeps downloaded books, status 2 keeps the others, any other value keeps both.
        final boolean downloaded = item.findFormat(act) != null;
        if (filterState.status == 1 && !downloaded) return false;
        if (filterState.status == 2 && downloaded) return false;
        final String sort = item.book.book.sort;
        // Category 1, 2 and 3 keep sort codes B, M and N; any other value keeps every sort.
        // Example: status 0 with category 2 lets only M books through.
        switch (filterState.category) {
            case 1: return sort.equals("B");
            case 2: return sort.equals("M");
            case 3: return sort.equals("N");
            default: return true;
        }
    }

    public static class UserDataCallback implements AsyncHttpGetUserData.Callback {
        @NonNull public final ShelfFragment fragment;

        public UserDataCallback(@NonNull ShelfFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(@NonNull LibraryData data) {
            // The spinner stops before the activity check, so it stops even when the reply is
            // dropped for lack of an activity.
            fragment.stopRefreshing();
            final MainAct2b act = fragment.getBaseActivity();
            if (act == null) return;
            fragment.userData = data;
            if (fragment.adapter != null) fragment.adapter.setItems(act, data);
            // Logout uids are appended to the controller's queue; checkShowMsg then opens at most
            // one alert, leaving the rest queued.
            fragment.logoutMsgController.uids.addAll(data.logoutList);
            LogoutMsgController.checkShowMsg(fragment.logoutMsgController, "UserDataCallback.onSuccess()");
        }

        @Override
        public void onError(int code, @NonNull String message) {
            fragment.stopRefreshing();
            final MainAct2b act = fragment.getBaseActivity();
            // An error leaves userData and the rows as they were and only shows a snackbar.
            if (act != null) UtilityKt.showSnackbarMsg(act, act.getMainLayout(), message, R.drawable.icon_remind_notice);
        }
    }

    /** Collects every page of the borrowing history, then hands it to the fragment. */
    public static class LendHisCallback implements LendHistoryTask.LendHistoryListener {
        @NonNull public final ShelfFragment fragment;
        @NonNull public final LibraryBookList history = new LibraryBookList();

        public LendHisCallback(@NonNull ShelfFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPageLoaded(@NonNull LibraryBookList bookList, boolean hasNext, int loadedCount, @NonNull IntApiPara query) {
            final MainAct2b act = fragment.getBaseActivity();
            if (act == null) return;
            // count is overwritten by each page, so it holds the last page's value, while books
            // accumulate across pages.
            history.count = bookList.count;
            history.books.addAll(bookList.books);
            // The next page reuses the query handed back and this same callback, starting at
            // loadedCount, so one history object collects every page. If the activity is gone,
            // paging stops and lendHistory is not updated.
            if (hasNext) LendHistoryTask.fetchLendHistory(act, query, loadedCount, this);
            else fragment.lendHistory = history;
        }

        @Override
        public void onError(int code, @NonNull String message) {
            // Only logged; lendHistory keeps whatever it held.
            Log.e("Shelf-E", "LendHisCallback.onError(): " + code + " " + message);
        }
    }

    public static class ShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Logged in, position 0 is the header and each later position one filtered book; logged
         * out, the not-logged-in row stands alone.
         */
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_BOOK = 1;
        public static final int TYPE_NOT_LOGIN = 2;

        @NonNull public final MainAct2b activity;
        @NonNull public final ShelfFragment fragment;
        /**
         * books holds the filtered rows; recentBooks holds every lend that appears in a recent
         * list, whatever the filter.
         */
        @NonNull public final List<ShelfBookItem> books = new ArrayList<>();
        @NonNull public final List<ShelfBookItem> recentBooks = new ArrayList<>();
        /**
         * Starts true, so before the first setItems the list shows only the header.
         */
        public boolean loggedIn = true;

        public ShelfAdapter(@NonNull MainAct2b activity, @NonNull ShelfFragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        /** Rebuilds the rows from the lends of the user data; null means no library is logged in. */
        public void setItems(@NonNull MainAct2b act, @Nullable LibraryData data) {
            // Both lists are emptied first, so a null data leaves no stale rows.
            books.clear();
            recentBooks.clear();
            loggedIn = data != null;
            if (data != null) {
                // Each library's recent list is read from preferences once per rebuild and shared
                // by all its lends.
                final HashMap<String, RecentBookList> recentLists = new HashMap<>();
                final HashMap<ShelfBookItem, Integer> readRanks = new HashMap<>();
                final HashMap<ShelfBookItem, Long> downloadTimes = new HashMap<>();
                for (Object entryObj : data.lends) {
                    final LibraryData.LendEntry entry = (LibraryData.LendEntry) entryObj;
                    final String libName = LibraryResult.lookupLibrary(act.app, entry.uid, "").libName;
                    final AccountInfo account = act.app.getAccount(entry.uid);
                    RecentBookList recent = recentLists.get(entry.uid);
                    if (recent == null) {
                        recent = new RecentBookList();
                        recent.loadFromPref(act.app, account);
                        recentLists.put(entry.uid, recent);
                    }
                    for (Object bookObj : entry.books) {
                        final LibraryData.LendBook lendBook = (LibraryData.LendBook) bookObj;
                        final ShelfBookItem item;
                        // A lend that cannot become a shelf book is logged and skipped, so it
                        // shows in neither list.
                        try {
                            item = new ShelfBookItem(new EpubShelfBook(lendBook, entry.uid, libName));
                        } catch (AbsShelfBook.SetShelfBookException e) {
                            Log.e("Shelf-E", "setItems(): e = " + e);
                            continue;
                        }
                        final int rank = recent.indexOf(entry.uid, account.account, lendBook.bookId);
                        // Books missing from the recent list get Integer.MAX_VALUE so they sort
                        // after every read one; a lower index in the recent list sorts earlier.
                        readRanks.put(item, rank < 0 ? Integer.MAX_VALUE : rank);
                        final LibraryData.LendFormat format = item.findFormat(act);
                        // A book with no downloaded format gets 0, and File.lastModified also
                        // returns 0 for a missing file, so both sort last by download time.
                        downloadTimes.put(item, format == null ? 0L
                                : new File(format.composeBookFilePath2(act.app.getAppType(), account)).lastModified());
                        // recentBooks is filled before the filter check, so the recent row ignores
                        // the filter.
                        if (rank >= 0) recentBooks.add(item);
                        if (fragment.matchesFilter(act, item)) books.add(item);
                    }
                }
                // byReading orders by ascending rank; byDownload compares b before a, so the
                // newest download comes first. Example: ranks 0, 2 and MAX give read books A, B,
                // then unread C. Collections.sort is stable, so equal keys keep the lend order.
                // filterState.sort 1 picks reading order, any other value download time.
                final Comparator<ShelfBookItem> byReading = (a, b) -> Integer.compare(readRanks.get(a), readRanks.get(b));
                final Comparator<ShelfBookItem> byDownload = (a, b) -> Long.compare(downloadTimes.get(b), downloadTimes.get(a));
                Collections.sort(recentBooks, byReading);
                Collections.sort(books, fragment.filterState.sort == 1 ? byReading : byDownload);
            }
            // One full notify, since the header's recent row and every book row may change.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Example: three filtered books give four rows; logged out there is always exactly
            // one.
            return loggedIn ? 1 + books.size() : 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (!loggedIn) return TYPE_NOT_LOGIN;
            return position == 0 ? TYPE_HEADER : TYPE_BOOK;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final LayoutInflater inflater = activity.getThemedInflater();
            final int layout = viewType == TYPE_HEADER ? R.layout.v3_ll_shelf_header
                    : viewType == TYPE_BOOK ? R.layout.v3_rl_shelf_book_item : R.layout.v3_ll_shelf_not_login;
            return new ItemViewHolder(inflater.inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final View view = holder.itemView;
            switch (getItemViewType(position)) {
                case TYPE_NOT_LOGIN:
                    view.findViewById(R.id.tvSelLib).setOnClickListener(new ModeClickListener(new NotLoginView(fragment)));
                    break;
                case TYPE_HEADER:
                    ((TextView) view.findViewById(R.id.tvBookingList)).setText(activity.getStringFormatted(R.string.reservation_record));
                    view.findViewById(R.id.tvBookingList).setOnClickListener(new BookingListClickListener(this));
                    ((TextView) view.findViewById(R.id.tvFavList)).setText(activity.getStringFormatted(R.string.collection_list));
                    view.findViewById(R.id.tvFavList).setOnClickListener(new FavListClickListener(this));
                    view.findViewById(R.id.tvLendHis).setOnClickListener(new LendHistoryClickListener(this));
                    view.findViewById(R.id.tvFilter).setOnClickListener(new ShelfFilterClickListener(this));
                    // The recent title hides when no lend is in a recent list; the recent row is
                    // rebuilt on every bind of the header.
                    view.findViewById(R.id.tvRecentTitle).setVisibility(recentBooks.isEmpty() ? View.GONE : View.VISIBLE);
                    new RecentBookView(activity, fragment, view.findViewById(R.id.llRecentBooks)).bind(recentBooks);
                    break;
                default:
                    // Position minus one skips the header: position 1 shows books.get(0).
                    bindBook(view, books.get(position - 1));
                    break;
            }
        }

        public void bindBook(@NonNull View view, @NonNull ShelfBookItem item) {
            final LibraryData.LendBook lendBook = item.book.book;
            ((TextView) view.findViewById(R.id.tvBookName)).setText(lendBook.title);
            ((TextView) view.findViewById(R.id.tvLibName)).setText(item.book.libName);
            ((TextView) view.findViewById(R.id.tvXXXDate)).setText(activity.getStringFormatted(R.string.due_date,
                    AppContext.dateFormatter.dateFormat.format(new Date(lendBook.notAfterTs))));
            bindCover(activity, view.findViewById(R.id.ivBookCover), lendBook.cover);
            ShelfItemBinder.bindMedia(view, item.book);
            // Download status and actions use the account of the book's own library.
            ShelfItemBinder.bindDownload(activity.app.getAppType(), view, item.getAccount(activity), item.book,
                    new DownloadUiListener<>(activity, view));
            view.setOnClickListener(new BorrowClickListener(this, item, view));
            view.setOnLongClickListener(new LongClickNoteListener(this, item, view));
        }

        public static void bindCover(@NonNull MainAct2b act, @NonNull ImageView ivCover, @NonNull String coverUrl) {
            // A cached cover is set at once; otherwise a task loads it into the view.
            final BitmapDrawable cover = DrawableCache.getCachedDrawable(coverUrl);
            if (cover != null) ivCover.setImageDrawable(cover);
            else new CoverLoadTask<>(act, ivCover, 0).executeWithExecutor(null, coverUrl);
        }
    }

    /** One lent book of the shelf; entry and book are the same shelf book. */
    public static class ShelfBookItem implements BookViewHolder.BookCallbacks<MainAct2b> {
        /**
         * Both fields hold the same object: the format lookups go through entry, the binding code
         * through book.
         */
        @NonNull public final EpubShelfBook entry;
        @NonNull public final EpubShelfBook book;

        public ShelfBookItem(@NonNull EpubShelfBook book) {
            this.entry = book;
            this.book = book;
        }

        /** The item when one of its formats is downloaded, else null. */
        @Nullable
        public static ShelfBookItem getBookItem(@NonNull ShelfBookItem item, @NonNull MainAct2b act) {
            // Returns the same item only when one of its formats is on disk.
            return item.findFormat(act) != null ? item : null;
        }

        @Nullable
        @Override
        public LibraryData.LendFormat findFormat(@NonNull MainAct2b act) {
            return entry.findFile(act.app.getAppType(), getAccount(act));
        }

        @NonNull
        @Override
        public Book getDefaultFormat() {
            return entry.getAvailableFile();
        }

        @NonNull
        @Override
        public AccountInfo getAccount(@NonNull MainAct2b act) {
            // The account is looked up by the lend's library uid, so each book uses its own
            // library's login.
            return act.app.getAccount(entry.uid);
        }
    }

    /** The row of recently read shelf books. */
    public static class RecentBookView extends BookViewHolder<MainAct2b> {
        @NonNull public final ShelfFragment shelfFragment;

        public RecentBookView(@NonNull MainAct2b act, @NonNull ShelfFragment fragment, @NonNull LinearLayout view) {
            super(act, fragment, view);
            this.shelfFragment = fragment;
        }

        public void bind(@NonNull List<ShelfBookItem> recentBooks) {
            // The previous covers are removed first so rebinding does not add them twice.
            container.removeAllViews();
            final int height = item.getDimenPixels(R.dimen.book_cover_height_92);
            for (ShelfBookItem book : recentBooks) {
                final ImageView ivCover = new ImageView(item);
                ivCover.setAdjustViewBounds(true);
                ShelfAdapter.bindCover(item, ivCover, book.book.book.cover);
                ivCover.setOnClickListener(new shelf.view.RecentBookClickListener(this, book));
                // Each cover is two thirds as wide as it is high: at 120 px high it is 80 px wide,
                // and integer division drops any fraction.
                container.addView(ivCover, new LinearLayout.LayoutParams(height * 2 / 3, height));
            }
        }
    }

    /** The page shown when no library is logged in. */
    public static class NotLoginView {
        @NonNull public final ShelfFragment fragment;

        public NotLoginView(@NonNull ShelfFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** Tells, one library after another, of the logins the server ended. */
    public static class LogoutMsgController {
        @NonNull public final ShelfFragment fragment;
        /**
         * Library uids whose login the server ended, handled first in first out.
         */
        @NonNull public final ArrayList<String> uids = new ArrayList<>();
        /**
         * True while a logout alert is open; checkShowMsg does nothing until it is cleared.
         */
        public boolean showMsg;

        public LogoutMsgController(@NonNull ShelfFragment fragment) {
            this.fragment = fragment;
        }

        public static void checkShowMsg(@NonNull LogoutMsgController ctl, @NonNull String from) {
            Log.i("Shelf-I", "checkShowMsg(): " + from);
            // from only labels the log line.
            if (ctl.showMsg || ctl.uids.isEmpty()) return;
            final MainAct2b act = ctl.fragment.getBaseActivity();
            if (act == null) return;
            // The first uid leaves the queue and is logged out locally before the alert names its
            // library.
            final String uid = ctl.uids.remove(0);
            act.app.logout(uid);
            ctl.showMsg = true;
            final String libName = LibraryResult.lookupLibrary(act.app, uid, "").libName;
            ContextUtils.showAlert(act, libName + "\n" + act.getStringFormatted(R.string.time_expired_log_again),
                    new PositiveClickListener(ctl));
        }
    }

    /** Result of returning a book: its files go and the shelf reloads. */
    public static class ReturnBookCallback implements ReturnBookTask.ReturnListener {
        @NonNull public final ShelfFragment fragment;
        @NonNull public final EpubShelfBook book;

        public ReturnBookCallback(@NonNull ShelfFragment fragment, @NonNull EpubShelfBook book) {
            this.fragment = fragment;
            this.book = book;
        }

        @Override
        public void onSuccess(@NonNull ConfigBase base) {
            final MainAct2b act = fragment.getBaseActivity();
            if (act == null) return;
            final AccountInfo account = act.app.getAccount(book.uid);
            // Both the EPUB and the UDF files of the book are deleted for the account of the
            // book's library.
            BookFiles.deleteBookFiles(act.app.getAppType(), account, book.epubFile);
            BookFiles.deleteBookFiles(act.app.getAppType(), account, book.udfFile);
            // Stamped before the reload, which then sets loadTime at or after it, so this shelf
            // does not reload again on resume while other shelves loaded earlier do.
            updateSyncTime();
            fragment.refreshShelf(act, false);
        }

        @Override
        public void onError(int code, @NonNull String message) {
            showShelfError(fragment, book, code, message);
        }
    }

    /** Result of renewing a book: the new loan end goes into the shelf book. */
    public static class RenewCallback implements RenewBookRequest.RenewBookListener {
        @NonNull public final ShelfFragment fragment;
        @NonNull public final EpubShelfBook book;

        public RenewCallback(@NonNull ShelfFragment fragment, @NonNull EpubShelfBook book) {
            this.fragment = fragment;
            this.book = book;
        }

        @Override
        public void onRenewBookSuccess(@NonNull ExpiryData expiryData) {
            // The new loan end is written into the shelf book at once; the reload that follows
            // replaces the rows with server data.
            book.book.notAfterTs = expiryData.notAfterTs;
            updateSyncTime();
            final MainAct2b act = fragment.getBaseActivity();
            if (act != null) fragment.refreshShelf(act, false);
        }

        @Override
        public void handleCanceled(int code, @NonNull String msg) {
            // A cancelled renewal goes through the same error handling as a failed return.
            showShelfError(fragment, book, code, msg);
        }

        @Override
        public void logInfo(@NonNull String msg) {
            Log.i("Shelf-I", "RenewCallback.logInfo(): " + msg);
        }
    }

    /** 500 is an ended login: log in again; other errors show the message and reload the shelf. */
    public static void showShelfError(@NonNull ShelfFragment fragment, @NonNull EpubShelfBook book, int code, @NonNull String message) {
        final MainAct2b act = fragment.getBaseActivity();
        if (act == null) return;
        // The library is logged out locally before asking to log in again; ConfirmClickListener
        // gets the activity and the book.
        if (code == 500) {
            act.app.logout(book.uid);
            ContextUtils.showConfirm(act, act.getStringFormatted(R.string.time_expired_log_again),
                    new ConfirmClickListener(act, book), null);
        } else {
            // Any other code shows the server message; ActionDialogListener receives the fragment
            // and activity for the alert's button.
            ContextUtils.showAlert(act, message, new ActionDialogListener(fragment, act));
        }
    }
}
