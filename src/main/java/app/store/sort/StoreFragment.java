/*
 * Builds a library's store screen: a pager of book, magazine, news and optional theme pages with
 * matching tabs, filled from three catalogue feeds and an announcement feed. For each catalogue
 * feed a read task first checks a dated registration row and the JSON kept in preferences; a hit
 * is shown at once and refreshed silently in the background, while a miss fetches in the
 * foreground. Fetched data is written back by ApiCacheTask subclasses, which also purge expired
 * rows and their preferences. The pager is built only once both category and theme data are
 * present, and redirect and closing notices are checked after that. Announcements update the
 * notification icon and may queue important-notice dialogs that are shown one after another.
 */
package app.store.sort;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.viewpager.widget.ViewPager;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.dp.books.lib.android.main.MainDialogClickListener;
import com.galmebex.dp.books.lib.android.store.ann.AnnListAct;
import com.galmebex.readlib.v3.view.TagList;
import com.galmebex.readlib.v3.view.rltab.RlTab;

import base.FragmentRef;
import reader.model.BaseEntry;
import app.analytics.AnalyticsTracker;
import app.util.DateUtil;
import app.library.LibraryItem;
import app.library2.AppMessageData;
import app.library2.AnnouncementData;
import app.library2.BookListData;
import app.library2.LibraryResult;
import app.library2.ThemeGroupData;
import app.model.Tagged;
import app.cover.BaseLoadTask;
import app.util3.AppContext;
import app.ui.ViewAnimator;
import app.ui.select.AccountSelectView;
import app.ui.common.ProgressDialogController;
import app.ui2.DialogUtils;
import app.ui2.DrawableCache;
import app.ui2.NoInternetController;
import app.ui2.UtilityKt;
import app.common.ContextUtils;
import app.request.AppAnnouncementTask;
import app.request.LibCategoryTask;
import app.request.AsyncHttpGetLibNewBookData;
import app.request.AsyncHttpGetThemeProdData;
import app.store.booklist.ContentFragmentBase;
import app.store.booklist.DelayedPageSelector;
import app.store.booklist.StorePagerFragment;
import app.store.path.StorePaths;
import app.action.CookieHelper;
import app.theme.ThemeFragment;
import reading.store.ApiResultDao;
import reading.store.CachedApiTask;
import reading.store.DbAsyncTask;
import reading.store.RegistrationRecord;
import book.catalog.CategoryResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Many static nested tasks and callbacks share this fragment's state: each holds the fragment, the
 * network callbacks through WeakFragRef, and writes results into the public data fields below,
 * which bindContent and onNewBookData then read.
 */
public class StoreFragment extends StorePagerFragment<MainAct2b>
{
    private static final String TAG = "Dev-E";
    private static final String TAG_W = "Dev-W";

    /**
     * Wait dialog shown when a cache miss forces a foreground fetch of category or theme data;
     * bindContent and showError dismiss it.
     */
    @NonNull public final ProgressDialogController loading = new ProgressDialogController();
    public boolean alerted; // 僅用於避免同時 LibBookCateFragInfo、LibNewBook、ThemeProdInfo 間彈出多次 Alert. 除此之外無他用.

    /**
     * Library whose store is shown, taken from the arguments; when it is null, createView logs and
     * skips every data load, so the pager is never built.
     */
    @Nullable public LibraryItem mSimpLib;
    /**
     * Entry requested at start-up, read only when there is no saved state. If it is a
     * BaseEntry.Labeled, its label picks the first page in bindContent, and any non-null value
     * suppresses the important-announcement prompt.
     */
    @Nullable public BaseEntry initPara;
    /**
     * State handed over through the activity's start-up data. When present, its feeds are replayed
     * instead of read from the cache, bindContent skips the initial page selection, and its key
     * names the tab to select.
     */
    @Nullable public StoreState savedState;

    /**
     * Feed results written by the read tasks or network callbacks. bookCateData and themeProdData
     * must both be non-null before bindContent builds the pager; newBookData reaches the pages
     * through onNewBookData instead.
     */
    @Nullable public AppMessageData bookCateData;
    @Nullable public ThemeGroupData themeProdData;
    @Nullable public BookListData newBookData;
    /**
     * Kept after sorting; the announcement callback scans it again for new and important notices.
     */
    @Nullable public AnnouncementData mAnnouncementData;

    public StoreFragment() { }

    /**
     * Removes the saved store state from the activity so that a later view creation starts fresh,
     * then reads the arguments and adds the account banner for union libraries. It then starts
     * four independent loads. For each catalogue feed, a saved copy is replayed through a task
     * posted to the main thread; otherwise a cache read runs on getExecutor2(), whose single
     * thread runs the reads in the order category, theme, new books. The announcement request
     * starts directly, with no cache read.
     */
    @NonNull
    @Override
    public View createView(@NonNull final MainAct2b act, @NonNull final LayoutInflater inflater, @Nullable final ViewGroup group, @Nullable final Bundle savedInstances)
    {
        final View fragView = inflater.inflate(R.layout.v3_frag_store, group, false);

        final MainAct2b.ActState startData = act.startupIntentData;
        savedState = startData == null ? null : startData.storeState;
        if (startData != null) { startData.storeState = null; } // 只使用一次.

        final Bundle arg = getArguments();
        if (arg != null)
        {
            mSimpLib = (LibraryItem)arg.getSerializable(ARG_SIMP_LIB);
            // Saved state takes precedence over the argument entry, so a restored screen never
            // applies the initial page choice again.
            if (savedState == null) { initPara = (BaseEntry)arg.getSerializable(ARG_INIT_PARA); }
        }
        // Only union libraries get the account banner. It is inserted above the tab row and bound
        // to the account that can access the library.
        if ((mSimpLib != null) && mSimpLib.isUnion2())
        {
            bannerView = new AccountSelectView(act);
            bannerView.setHolder(new BannerClickListener());
            prtInsertViewAboveLlTab(fragView, bannerView);
            bindBanner(act);
        }

        // prvStartRequestDataGetLibBookCate()
        if (mSimpLib == null) { Log.e(TAG, "prvStartRequestDataGetLibBookCate(): mSimpLib == null"); }
        else
        {
            final AppMessageData data = savedState != null ? savedState.bookCate : null;
            // Posting the replay makes it run after createView returns instead of inside it.
            if (data != null) { new Handler().post(new CateRequestTask(this, data, act)); }
            else { new PrvDbMgrTaskLibBookCateRead(this, act, mSimpLib).runOnExecutor(getExecutor2(), new Void[0]); }
        }

        // prvStartRequestDataGetThemeProdData()
        if (mSimpLib == null) { Log.e(TAG, "prvStartRequestDataGetThemeProdData(): mSimpLib == null"); }
        else
        {
            final ThemeGroupData data = savedState != null ? savedState.themeProd : null;
            if (data != null) { new Handler().post(new ThemeRequestTask(this, data, act)); }
            else { new PrvDbMgrTaskThemeProdDataRead(this, act, mSimpLib).runOnExecutor(getExecutor2(), new Void[0]); }
        }

        // prvStartRequestDataGetLibNewBookData()
        if (mSimpLib == null) { Log.e(TAG, "prvStartRequestDataGetLibNewBookData(): mSimpLib == null"); }
        else
        {
            final BookListData data = savedState != null ? savedState.newBook : null;
            if (data != null) { new Handler().post(new DataRequestTask(this, data)); }
            else { new PrvDbMgrTaskLibNewBookDataRead(this, act, mSimpLib).runOnExecutor(getExecutor2(), new Void[0]); }
        }

        // prvHttpGetAppAnn()
        if (mSimpLib == null) { Log.e(TAG, "prvHttpGetAppAnn(): mSimpLib == null"); }
        else { AppAnnouncementTask.fetchAnnouncements(act, mSimpLib.uid, getSecondaryExecutor(), false, new PrvAsyncHttpGetAppAnnCaller(this)); }

        return fragView;
    }

    /**
     * Places the given view at the top of the RelativeLayout root and re-anchors the llTab row
     * below it. A BELOW rule needs an id, so one is generated when the view has none. If the root
     * is not a RelativeLayout, nothing is added. If llTab's params are not RelativeLayout params,
     * the view is added but the tab row keeps its old anchor.
     */
    private static void prtInsertViewAboveLlTab(@NonNull final View fragView, @NonNull final View view)
    {
        if (!(fragView instanceof RelativeLayout)) { Log.e(TAG, "prtInsertViewAboveLlTab(): !(fragView instanceof RelativeLayout)"); return; }

        if (view.getId() == View.NO_ID) { view.setId(View.generateViewId()); }
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        ((RelativeLayout)fragView).addView(view, params);

        final ViewGroup.LayoutParams vgPara = ((LinearLayout)fragView.findViewById(R.id.llTab)).getLayoutParams();
        if (vgPara instanceof RelativeLayout.LayoutParams)
        {
            final RelativeLayout.LayoutParams tabParams = (RelativeLayout.LayoutParams)vgPara;
            // Dropping ALIGN_PARENT_TOP leaves BELOW as the only rule that places the tab row's
            // top edge.
            tabParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            tabParams.addRule(RelativeLayout.BELOW, view.getId());
        }
        else { Log.e(TAG, "prtInsertViewAboveLlTab(): !(vgPara instanceof RelativeLayout.LayoutParams)"); }
    }

    /**
     * Records analytics for the selected page. It is called by bindContent for the initial page
     * and by onNewBookData when a page is inserted. It reports the screen path, sends a category
     * event when the item has a category, and then either refreshes the news page or sends a page
     * view.
     */
    @Override public void onTabSelected(final @NonNull String tag, final @NonNull PagerItem item)
    {
        final MainAct2b act = getBaseActivity();

        if ((act != null) && (mSimpLib != null))
        {
            // The theme page uses a fixed template path with the library name put in place of the
            // [libName] placeholder; every other page gets its path from StorePaths by
            // sub-fragment type.
            final String path = "Theme".equals(item.subFragType)
                ? "/[libName]/\u66f8\u57ce/\u4e3b\u984c\u7279\u5c55/\u4e3b\u9801".replace("[libName]", mSimpLib.name)
                : StorePaths.storeHomePath(mSimpLib, item.subFragType);
            act.logViewScreen(path);
        }

        if (item.cate != null)
        {
            String sortName = item.cate.sort;

            if (getBaseActivity() != null && mSimpLib != null)
            {
                final String bookCateAppTab = AnalyticsTracker.buildBookPath(mSimpLib, sortName, "", "", "");
                final String bookHomePath = AnalyticsTracker.fillTemplate("[libName]/\u66f8\u57ce/[sortName]/\u4e3b\u9801", mSimpLib, sortName);
                AnalyticsTracker.sendEvent2(getBaseActivity().app,
                    bookCateAppTab,
                    "\u51fa\u7248\u54c1\u4f86\u6e90",
                    "\u51fa\u7248\u54c1\u9996\u9801",
                    bookHomePath);
            }
        }

        // On the news page, the currently selected tag is applied again and the page is reported
        // through the news adapter, so no page view is sent. Other pages with a category send a
        // page view built from the same template as the event above.
        if (item.subFragType.equals("N"))
        {
            final ContentFragmentBase frag = item.content;
            if (frag instanceof NewsFragment)
            {
                final NewsFragment newsFrag = (NewsFragment)frag;

                final NewsFragment.NewsBookList adapter = newsFrag.newsAdapter;
                if (adapter != null)
                {
                    final TagList tagList = adapter.tagList;
                    if (tagList != null) { TagList.Child t = tagList.getSelected(); if (t != null) { adapter.onSelTagChanged(t); } }
                }

                final NewsFragment.NewsBookList newsAdapter = newsFrag.newsAdapter;
                if (newsAdapter != null) { newsAdapter.reportSelectedPage(); }
            }
        }
        else
        {
            if ((act != null) && (mSimpLib != null) && (item.cate != null))
            {
                final String path = AnalyticsTracker.fillTemplate("[libName]/\u66f8\u57ce/[sortName]/\u4e3b\u9801", mSimpLib, item.cate.sort);
                AnalyticsTracker.sendPageView2(act.app, path);
            }
        }
    }

    /**
     * Created lazily by getExecutor2() as a single-thread pool, so the three cache reads run one
     * after another in the order they were submitted.
     */
    @Nullable
    public ExecutorService executor2;
    @NonNull public final ExecutorService getExecutor2()
    {
        if (executor2 == null) { executor2 = Executors.newFixedThreadPool(1); }
        return executor2;
    }

    @Nullable public AccountSelectView bannerView;

    /**
     * Resolves the account library that grants access to mSimpLib and shows it in the banner.
     * Without a banner this does nothing, and a null uid binds null.
     */
    public void bindBanner(@NonNull final MainAct2b act)
    {
        if (bannerView == null) { return; }

        final String accountingUid = (mSimpLib != null) ? mSimpLib.getAccessibleLibUid(act.app) : null;
        final LibraryItem accountLib = (accountingUid != null) ? LibraryResult.accountOf(act.app, accountingUid) : null;
        bannerView.bind(accountLib);
    }
    /**
     * Gives network callbacks access to the fragment and its activity through getRef(); every
     * callback returns early when that yields null, dropping the result.
     */
    public static class WeakFragRef extends FragmentRef<MainAct2b, StoreFragment>
    {
        public WeakFragRef(@NonNull final StoreFragment frag) { super(frag); }
    }
    /**
     * Opens the login dialog for the activity's currently selected library, which need not be
     * mSimpLib. It does nothing if the fragment has no activity or no library is selected.
     */
    public class BannerClickListener implements AccountSelectView.OnSelectListener
    {
        @Override public void onSelect()
        {
            final MainAct2b act = getBaseActivity();
            if (act != null)
            {
                final LibraryItem simpLib = act.selectedLib;
                if (simpLib != null) { CookieHelper.openLoginDialog(act, simpLib, new MainDialogClickListener(act)); }
            }
        }
    }
    /**
     * Page list of the category groups in book, magazine, news order, with a trailing "Theme" page
     * only when the theme list has entries. The "Theme" type matches the tab value set in
     * prvCreateTab and the check in onTabSelected.
     */
    public static class ThemeCateList extends PagerItemList
    {
        public ThemeCateList(@NonNull final AppMessageData bookCateData, @Nullable final ThemeGroupData data)
        {
            super(bookCateData.bookCategory, bookCateData.magazineCategory, bookCateData.newsCategory);
            if ((data != null) && (data.themeList.size() > 0)) { add(new PagerItem("Theme")); }
        }
    }
    /**
     * Inner class, so bindContent creates it with frag.new from the current category and sorted
     * theme data.
     */
    public class CatePagerAdapter extends PagerAdapter2
    {
        public CatePagerAdapter(@NonNull final AppMessageData bookCateData, @Nullable final ThemeGroupData data)
        {
            super(new ThemeCateList(bookCateData, data));
        }
    }

    /**
     * Foreground result handler used after a cache miss. A failure shows the one-time error; a
     * success publishes the data, tries to bind the pager and then writes the data to the cache.
     */
    public static class PrvAsyncHttpGetLibBookCateCaller implements LibCategoryTask.LibCategoryListener
    {
        @NonNull public final WeakFragRef holder;
        @NonNull public final LibraryItem lib;
        public PrvAsyncHttpGetLibBookCateCaller(@NonNull final StoreFragment frag, @NonNull final LibraryItem _simpLib)
        {
            holder = new WeakFragRef(frag);
            lib = _simpLib;
        }
        @Override public void onError(final int status, @NonNull final String errMsg) { showError(holder, errMsg); }
        @Override public void onSuccess(@NonNull final AppMessageData data)
        {
            final FragmentRef<MainAct2b, StoreFragment>.RefPair args = holder.getRef();
            if (args == null) { return; }

            args.fragment.bookCateData = data;
            // bindContent returns early until theme data is also present, so this binds the pager
            // only if the theme feed finished first.
            bindContent(args.fragment, "PrvAsyncHttpGetLibBookCateCaller.onResult()", args.activity);
            new PrvDbMgrTaskLibBookCateSave(args.fragment, args.activity, lib, data).runOnExecutor(null, new Void[0]);
        }
    }
    /**
     * Argument keys read in createView: the library item and the optional initial entry, both
     * stored as Serializable.
     */
    static final String ARG_SIMP_LIB = "simpLib";
    static final String ARG_INIT_PARA = "initPara";
    /**
     * Background refresh handler used when cached data is already on screen. New data only
     * replaces the cache, so it appears on the next visit, and failures are only logged.
     */
    public static class PrvAsyncHttpGetLibBookCateCallerBackground implements LibCategoryTask.LibCategoryListener
    {
        @NonNull public final WeakFragRef holder;
        @NonNull public final LibraryItem lib;
        public PrvAsyncHttpGetLibBookCateCallerBackground(@NonNull final StoreFragment frag, @NonNull final LibraryItem _simpLib)
        {
            holder = new WeakFragRef(frag);
            lib = _simpLib;
        }
        @Override public void onError(final int status, @NonNull final String errMsg)
        {
            Log.e(TAG, "PrvAsyncHttpGetLibBookCateCallerBackground.onError(): status = " + status);
            Log.e(TAG, "PrvAsyncHttpGetLibBookCateCallerBackground.onError(): errMsg = " + errMsg);
        }
        @Override public void onSuccess(@NonNull final AppMessageData data)
        {
            final FragmentRef<MainAct2b, StoreFragment>.RefPair args = holder.getRef();
            if (args == null) { return; }
            new PrvDbMgrTaskLibBookCateSave(args.fragment, args.activity, lib, data).runOnExecutor(null, new Void[0]);
        }
    }

    // *************************************************************************************************************
    // *************************************************************************************************************

    @NonNull public static final RegistrationRecord.DateOffset bookCateKind = new RegistrationRecord.DateOffset(5, 3);
    /**
     * Reads category data from the local cache and decides how to load it. buildResult yields
     * parsed JSON only when the supplied registration record is active for bookCateKind; a stale
     * record, a missing preference or unparsable JSON all yield null. onPostExecute turns null
     * into a foreground fetch behind the wait dialog, and a hit into an immediate bind plus a
     * silent refresh.
     */
    public static class PrvDbMgrTaskLibBookCateRead extends CachedApiTask
    {
        @NonNull public final StoreFragment fragment;
        public PrvDbMgrTaskLibBookCateRead(final StoreFragment f, final MainAct2b a, final LibraryItem r)
        { super(a, r); fragment = f; }
        /**
         * Must equal PrvDbMgrTaskLibBookCateSave.getPrefKey(), or this read never finds what the
         * save wrote.
         */
        @NonNull @Override public String getPrefKey() { return DialogUtils.joinWithUnderscore("apiResultLibBookCate", ((LibraryItem)request).uid); }
        @Override public boolean isDebug() { return false; }
        @Override @Nullable public Object buildResult(@NonNull final Context ctx, @NonNull final RegistrationRecord r)
        {
            // The cast relies on the context being the MainAct2b passed to the constructor; its
            // app supplies the preferences.
            final MainAct2b act = (MainAct2b)ctx;

            AppMessageData jsonBookCate = null;
            // When the record is not active the preferences are not read, so outdated JSON is
            // never parsed.
            if (r.isActive(bookCateKind, false))
            {
                final String jsonCont = act.app.getPrefs().getString(getPrefKey(), null);
                if (jsonCont == null) { Log.e(TAG, "JsonBookCate2b.fromPref(): jsonCont == null"); }
                else
                {
                    final AppMessageData data = new AppMessageData();
                    if (!data.fromJsonCont2(jsonCont))
                    {
                        Log.e(TAG, "JsonBookCate2b.fromPref(): !jsonBookCate.fromJsonCont()");
                        Log.e(TAG, "JsonBookCate2b.fromPref(): jsonCont = " + jsonCont);
                    }
                    else { jsonBookCate = data; }
                }

                if (jsonBookCate == null) { Log.e(TAG, "PrvDbMgrTaskLibBookCateRead.prtOnApiResult(): jsonBookCate == null"); }
            }

            return jsonBookCate;
        }
        @Override public void onPostExecute(final Object result)
        {
            final AppMessageData bookCateData = (AppMessageData)result;
            // The superclass handling runs first. The activity is then checked, because it may be
            // gone by the time the read completes.
            super.onPostExecute(bookCateData);

            final MainAct2b act = fragment.getBaseActivity();
            if (act == null) { Log.e(TAG, "PrvDbMgrTaskLibBookCateRead.onPostExecute(): act == null"); return; }

            if (bookCateData == null) // 沒有 cache.
            {
                final String msg = act.getStringFormatted(R.string.please_wait_a_moment);
                fragment.loading.show(act, msg);
                // The visible fetch goes to AsyncTask's shared thread pool, while the refresh in
                // the other branch uses the fragment's secondary executor.
                LibCategoryTask.fetchLibCategories(act, ((LibraryItem)request).uid, AsyncTask.THREAD_POOL_EXECUTOR, false, new PrvAsyncHttpGetLibBookCateCaller(fragment, (LibraryItem)request));
            }
            else // 有 cache. 都改用背景查詢
            {
                fragment.bookCateData = bookCateData;
                bindContent(fragment, "PrvDbMgrTaskLibBookCateRead.onPostExecute()", act);
                LibCategoryTask.fetchLibCategories(act, ((LibraryItem)request).uid, fragment.getSecondaryExecutor(), false, new PrvAsyncHttpGetLibBookCateCallerBackground(fragment, (LibraryItem)request)); // 已有 cache, 在背景更新 cache
            }
        }
    }
    /**
     * Writes fetched category JSON to the cache. ApiCacheTask registers a dated row, stores the
     * content under the key the read task uses, then purges rows with the apiResultLibBookCate
     * prefix that are no longer active.
     */
    public static class PrvDbMgrTaskLibBookCateSave extends ApiCacheTask<Context>
    {
        @NonNull public final AppMessageData bookCateData;
        public PrvDbMgrTaskLibBookCateSave(@NonNull final StoreFragment f, @NonNull final Context c, @NonNull final LibraryItem simpLib, @NonNull final AppMessageData bookCate)
        {
            super(f, c, simpLib);
            bookCateData = bookCate;
        }
        @NonNull @Override public RegistrationRecord.DateOffset getKind() { return bookCateKind; }
        @Nullable @Override public String getJson() { return bookCateData.content; }
        @NonNull @Override public String getPrefKey() { return DialogUtils.joinWithUnderscore("apiResultLibBookCate", lib.uid); }
        @Override public void saveToPrefs(@NonNull final App app) { app.saveString(getPrefKey(), bookCateData.content); }
        @NonNull @Override public String getApiTag() { return "apiResultLibBookCate"; }
    }

    // *************************************************************************************************************
    // *************************************************************************************************************

    public static void showError(@NonNull final WeakFragRef holder, @NonNull final String msg)
    {
        // Shared by the three foreground callbacks. Only a failure that arrives while alerted is
        // false dismisses the wait dialog and shows a message: a no-internet view when the network
        // is down, otherwise a snackbar with the server message. Nothing in this class clears
        // alerted, so later failures stay silent.
        final FragmentRef<MainAct2b, StoreFragment>.RefPair args = holder.getRef();
        if (args == null) { return; }
        final MainAct2b act = args.activity;

        if (!args.fragment.alerted)
        {
            args.fragment.loading.dismiss();

            if (!ContextUtils.isNetworkAvailable(act)) { NoInternetController.show(args.fragment.getView()); }
            else { UtilityKt.showSnackbarMsg(act, act.getMainLayout(), msg, R.drawable.icon_remind_notice); }
            args.fragment.alerted = true;
        }
    }

    // *************************************************************************************************************
    // *************************************************************************************************************

    @NonNull public static final RegistrationRecord.DateOffset newBookKind = new RegistrationRecord.DateOffset(5, 1);
    /**
     * Same cache-first scheme for the new-book feed, keyed by App.libNewBookDataKey and checked
     * against newBookKind. Unlike the other two feeds, a cache miss starts the fetch without the
     * wait dialog, and results go to onNewBookData rather than bindContent.
     */
    public static class PrvDbMgrTaskLibNewBookDataRead extends CachedApiTask
    {
        @NonNull public final StoreFragment fragment;
        public PrvDbMgrTaskLibNewBookDataRead(final StoreFragment f, final MainAct2b a, final LibraryItem r)
        { super(a, r); fragment = f; }
        @NonNull @Override public String getPrefKey() { return App.libNewBookDataKey(((LibraryItem)request).uid); }
        @Override public boolean isDebug() { return false; }
        @Override @Nullable public Object buildResult(@NonNull final Context ctx, @NonNull final RegistrationRecord r)
        {
            final MainAct2b act = (MainAct2b)ctx;

            BookListData data = null;
            if (r.isActive(newBookKind, false))
            {
                final String prefKey = App.libNewBookDataKey(((LibraryItem)request).uid);
                final String jsonCont = act.app.getPrefs().getString(prefKey, null);
                final BookListData parsed = new BookListData();
                // fromJsonCont2 reports whether parsing succeeded; on failure data stays null,
                // which sends onPostExecute down the network path.
                if (parsed.fromJsonCont2(jsonCont)) { data = parsed; }

                if (data == null) { Log.e(TAG, "PrvDbMgrTaskLibNewBookDataRead.prtOnApiResult(): jsonLibNewBookData == null"); }
            }

            return data;
        }
        @Override public void onPostExecute(final Object result)
        {
            final BookListData jsonLibNewBookData = (BookListData)result;
            super.onPostExecute(jsonLibNewBookData);

            final MainAct2b act = fragment.getBaseActivity();
            if (act == null) { Log.e(TAG, "PrvDbMgrTaskLibNewBookDataRead.onPostExecute(): act == null"); return; }

            if (jsonLibNewBookData == null) // 沒有 cache.
            {
                // The pages come from the other two feeds; this data is pushed into them when it
                // arrives, so no wait dialog is shown.
                AsyncHttpGetLibNewBookData.start(act, ((LibraryItem)request).uid, AsyncTask.THREAD_POOL_EXECUTOR, false, new PrvAsyncHttpGetLibNewBookDataCaller(fragment, (LibraryItem)request));
            }
            else // 有 cache. 都改用背景查詢
            {
                // Cached data reaches the pages at once; the background result only updates the
                // cache.
                onNewBookData(fragment, jsonLibNewBookData);
                AsyncHttpGetLibNewBookData.start(act, ((LibraryItem)request).uid, fragment.getSecondaryExecutor(), false, new PrvAsyncHttpGetLibNewBookDataCallerBackground(fragment, (LibraryItem)request)); // 已有 cache, 在背景更新 cache
            }
        }
    }
    /**
     * Errors use the shared one-time message. On success the data is pushed to the pages before it
     * is cached.
     */
    public static class PrvAsyncHttpGetLibNewBookDataCaller implements AsyncHttpGetLibNewBookData.Callback
    {
        @NonNull public final WeakFragRef holder;
        @NonNull public final LibraryItem lib;
        public PrvAsyncHttpGetLibNewBookDataCaller(@NonNull final StoreFragment f, @NonNull final LibraryItem r)
        {
            holder = new WeakFragRef(f);
            lib = r;
        }
        @Override public void onError(final int status, @NonNull final String errMsg) { showError(holder, errMsg); }
        @Override public void onSuccess(@NonNull final BookListData data)
        {
            final FragmentRef<MainAct2b, StoreFragment>.RefPair args = holder.getRef();
            if (args == null) { return; }

            onNewBookData(args.fragment, data);
            new PrsDbMgrTaskLibNewBookDataSave(args.fragment, args.activity, lib, data).runOnExecutor(null, new Void[0]);
        }
    }
    /**
     * Silent refresh for new-book data: success only rewrites the cache and failures are only
     * logged.
     */
    public static class PrvAsyncHttpGetLibNewBookDataCallerBackground implements AsyncHttpGetLibNewBookData.Callback
    {
        @NonNull public final WeakFragRef holder;
        @NonNull public final LibraryItem lib;
        public PrvAsyncHttpGetLibNewBookDataCallerBackground(@NonNull final StoreFragment f, @NonNull final LibraryItem r)
        {
            holder = new WeakFragRef(f);
            lib = r;
        }
        @Override public void onError(final int status, @NonNull final String errMsg)
        { Log.e(TAG, "PrvAsyncHttpGetLibNewBookDataCallerBackground.onError(): status = " + status); Log.e(TAG, "PrvAsyncHttpGetLibNewBookDataCallerBackground.onError(): errMsg = " + errMsg); }
        @Override public void onSuccess(@NonNull final BookListData data)
        {
            final FragmentRef<MainAct2b, StoreFragment>.RefPair args = holder.getRef();
            if (args == null) { return; }
            new PrsDbMgrTaskLibNewBookDataSave(args.fragment, args.activity, lib, data).runOnExecutor(null, new Void[0]);
        }
    }
    /**
     * Caches new-book JSON under the same key the read task uses and purges expired rows whose key
     * starts with apiResultLibNewBookData.
     */
    public static class PrsDbMgrTaskLibNewBookDataSave extends ApiCacheTask<Context>
    {
        @NonNull public final BookListData newBookData;
        public PrsDbMgrTaskLibNewBookDataSave(@NonNull final StoreFragment f, @NonNull final Context c, @NonNull final LibraryItem simpLib, @NonNull final BookListData newBook)
        {
            super(f, c, simpLib);
            newBookData = newBook;
        }
        @NonNull @Override public RegistrationRecord.DateOffset getKind() { return newBookKind; }
        @Override @Nullable public String getJson() { return newBookData.content; }
        @NonNull @Override public String getPrefKey() { return App.libNewBookDataKey(lib.uid); }
        @Override public void saveToPrefs(@NonNull final App app) { app.saveString(App.libNewBookDataKey(lib.uid), newBookData.content); }
        @NonNull @Override public String getApiTag() { return "apiResultLibNewBookData"; }
    }
    /**
     * Stores the data and passes it to every BookListBase page of the current adapter. With no
     * adapter yet, the data is only kept in newBookData. With an empty adapter, a first page is
     * created only for trial books. Example: 0 pages and 2 trial books insert one page at position
     * 0, select it and report it; 0 pages and 0 trial books change nothing.
     */
    public static void onNewBookData(@NonNull final StoreFragment frag, @NonNull final BookListData data)
    {
        frag.newBookData = data;

        final PagerAdapter2 adapter = frag.currentAdapter;
        if (adapter != null)
        {
            final ArrayList<PagerItem> itemList = adapter.items;
            if (itemList.size() > 0)
            {
                for (final PagerItem item : itemList)
                {
                    ContentFragmentBase f = item.content;
                    if (f instanceof BookListBase) { ((BookListBase)f).setCateData(data); }
                }
            }
            else
            {
                Log.e(TAG, "prvOnHttpResultLibNewBookData(): itemList.size() == 0");
                if (frag.newBookData.trialBooks.books.size() > 0) // 只有 Trial Books 也要開頭版.
                {
                    // A BookCategory built with 101 becomes the new first pager item.
                    final CategoryResponse.BookCategory bookCat = new CategoryResponse.BookCategory(101);
                    itemList.add(0, new PagerItem(bookCat));
                    // The adapter is told about the insert before the pager is moved to page 0.
                    frag.currentAdapter.notifyDataSetChanged();

                    final ViewPager vp = frag.findPager(frag.getView());
                    if (vp != null) { vp.setCurrentItem(0); }
                    // Reported as a selection so that analytics record the inserted first page.
                    frag.onTabSelected("prvOnHttpResultLibNewBookData", itemList.get(0));
                }
            }
        }
    }

    // *************************************************************************************************************
    // *************************************************************************************************************

    @NonNull public static final RegistrationRecord.DateOffset themeProdKind = new RegistrationRecord.DateOffset(10, 12);
    /**
     * Same cache-first scheme for theme data, keyed by App.themeProdDataKey and checked against
     * themeProdKind. Like the category read, a miss shows the wait dialog and a hit calls
     * bindContent, because the pager needs theme data too.
     */
    public static class PrvDbMgrTaskThemeProdDataRead extends CachedApiTask
    {
        @NonNull public final StoreFragment fragment;
        public PrvDbMgrTaskThemeProdDataRead(final StoreFragment f, final MainAct2b a, final LibraryItem r)
        { super(a, r); fragment = f; }
        @NonNull @Override public String getPrefKey() { return App.themeProdDataKey(((LibraryItem)request).uid); }
        @Override public boolean isDebug() { return false; }
        @Override @Nullable public Object buildResult(@NonNull final Context ctx, @NonNull final RegistrationRecord r)
        {
            final MainAct2b act = (MainAct2b)ctx;

            final ThemeGroupData themeProdData;
            if (r.isActive(themeProdKind, false))
            {
                // A null result from loadFromPreferences is logged and leads onPostExecute to
                // fetch from the network.
                themeProdData = ThemeGroupData.loadFromPreferences(act.app, ((LibraryItem)request).uid);
                if (themeProdData == null) { Log.e(TAG, "PrvDbMgrTaskThemeProdDataRead.prtOnApiResult(): jsonThemeProdData == null"); }
            }
            else { themeProdData = null; }

            return themeProdData;
        }
        @Override public void onPostExecute(final Object result)
        {
            final ThemeGroupData jsonThemeProdData = (ThemeGroupData)result;
            super.onPostExecute(jsonThemeProdData);

            final MainAct2b act = fragment.getBaseActivity();
            if (act == null) { Log.e(TAG, "PrvDbMgrTaskThemeProdDataRead.onPostExecute(): act == null"); return; }

            if (jsonThemeProdData == null) // 沒有 cache.
            {
                fragment.loading.show(act, act.getStringFormatted(R.string.please_wait_a_moment));
                AsyncHttpGetThemeProdData.start(act, ((LibraryItem)request).uid, AsyncTask.THREAD_POOL_EXECUTOR, false, new PrvAsyncHttpGetThemeProdDataCaller(fragment, (LibraryItem)request));
            }
            else // 有 cache. 都改用背景查詢
            {
                fragment.themeProdData = jsonThemeProdData;
                bindContent(fragment, "PrvDbMgrTaskThemeProdDataRead.onPostExecute()", act);
                AsyncHttpGetThemeProdData.start(act, ((LibraryItem)request).uid, fragment.getSecondaryExecutor(), false, new PrvAsyncHttpGetThemeProdDataCallerBackground(fragment, (LibraryItem)request)); // 已有 cache, 在背景更新 cache
            }
        }
    }

    /**
     * Foreground theme handler: failures use the shared one-time message; success publishes the
     * data, tries to bind the pager and caches the data.
     */
    public static class PrvAsyncHttpGetThemeProdDataCaller implements AsyncHttpGetThemeProdData.Callback
    {
        @NonNull public final WeakFragRef holder;
        @NonNull public final LibraryItem lib;
        public PrvAsyncHttpGetThemeProdDataCaller(@NonNull final StoreFragment f, @NonNull final LibraryItem r)
        {
            holder = new WeakFragRef(f);
            lib = r;
        }
        @Override public void onError(final int status, @NonNull final String errMsg) { showError(holder, errMsg); }
        @Override public void onSuccess(@NonNull final ThemeGroupData data)
        {
            final FragmentRef<MainAct2b, StoreFragment>.RefPair args = holder.getRef();
            if (args == null) { return; }

            args.fragment.themeProdData = data;
            // Binds only if category data arrived earlier; otherwise bindContent returns at its
            // first check.
            bindContent(args.fragment, "PrvAsyncHttpGetThemeProdDataCaller.onResult()", args.activity);
            new PrsDbMgrTaskThemeProdDataSave(args.fragment, args.activity, lib, data).runOnExecutor(null, new Void[0]);
        }
    }
    /**
     * Silent theme refresh: success only rewrites the cache, and failures are only logged.
     */
    public static class PrvAsyncHttpGetThemeProdDataCallerBackground implements AsyncHttpGetThemeProdData.Callback
    {
        @NonNull public final WeakFragRef holder;
        @NonNull public final LibraryItem lib;
        public PrvAsyncHttpGetThemeProdDataCallerBackground(@NonNull final StoreFragment f, @NonNull final LibraryItem r)
        {
            holder = new WeakFragRef(f);
            lib = r;
        }
        @Override public void onError(final int status, @NonNull final String errMsg)
        { Log.e(TAG, "PrvAsyncHttpGetThemeProdDataCaller.onError(): status = " + status); Log.e(TAG, "PrvAsyncHttpGetThemeProdDataCaller.onError(): errMsg = " + errMsg); }
        @Override public void onSuccess(@NonNull final ThemeGroupData data)
        {
            final FragmentRef<MainAct2b, StoreFragment>.RefPair args = holder.getRef();
            if (args == null) { return; }
            new PrsDbMgrTaskThemeProdDataSave(args.fragment, args.activity, lib, data).runOnExecutor(null, new Void[0]);
        }
    }
    /**
     * Caches theme JSON under the read task's key and purges expired rows whose key starts with
     * apiResultThemeProdData.
     */
    public static class PrsDbMgrTaskThemeProdDataSave extends ApiCacheTask<Context>
    {
        @NonNull public final ThemeGroupData themeProdData;
        public PrsDbMgrTaskThemeProdDataSave(@NonNull final StoreFragment f, @NonNull final Context c, @NonNull final LibraryItem simpLib, @NonNull final ThemeGroupData themeProd)
        {
            super(f, c, simpLib);
            themeProdData = themeProd;
        }
        @NonNull @Override public RegistrationRecord.DateOffset getKind() { return themeProdKind; }
        @Override @Nullable public String getJson() { return themeProdData.content; }
        @NonNull @Override public String getPrefKey() { return App.themeProdDataKey(lib.uid); }
        @Override public void saveToPrefs(@NonNull final App app) { app.saveString(App.themeProdDataKey(lib.uid), themeProdData.content); }
        @NonNull @Override public String getApiTag() { return "apiResultThemeProdData"; }
    }

    // *************************************************************************************************************
    // *************************************************************************************************************

    public static void bindContent(@NonNull final StoreFragment frag, @NonNull final String src, @NonNull final MainAct2b act)
    {
        // Builds the pager and tabs once both category and theme data exist. Both load paths call
        // it, so whichever feed arrives second does the work while the first returns here.
        if (frag.bookCateData == null) { return; }
        if (frag.themeProdData == null) { return; }
        // Sorted by the entries' natural order before any page or tab reads the list.
        Collections.sort(frag.themeProdData.themeList);

        frag.loading.dismiss();

        // A restored screen keeps its own page, so the initial selection below is skipped and
        // theme pages are notified at the end instead.
        final boolean fromState = frag.savedState != null;
        final CatePagerAdapter newAdapter = frag.new CatePagerAdapter(frag.bookCateData, frag.themeProdData);

        final BaseEntry initPara = frag.initPara;
        final ViewPager vp = frag.findPager(frag.getView());
        if (vp != null)
        {
            frag.currentAdapter = newAdapter;
            vp.setAdapter(newAdapter);
            vp.addOnPageChangeListener(frag.new PagerPageChangeListener());
            // Keeps two pages on each side of the current page alive.
            vp.setOffscreenPageLimit(2);

            if ((!fromState) && (frag.currentAdapter.getCount() > 0))
            {
                final String firstCateSortCode = (initPara instanceof BaseEntry.Labeled) ? ((BaseEntry.Labeled)initPara).getLabel() : null;
                // Example: a label matching the third item gives position 2; a missing label, or
                // one indexOfTag cannot find, ends up at position 0.
                int position = (firstCateSortCode == null) ? -1 : PagerItemList.indexOfTag(frag.currentAdapter.items, firstCateSortCode);
                if (position < 0) { position = 0; } // indexOfTag() 找不到就是 -1

                final int finalPosition = position;
                // The page switch is posted to run after the current main-thread work, while
                // analytics and the adapter's selection state are updated at once.
                vp.post(new DelayedPageSelector(frag, vp, finalPosition, initPara));

                final PagerItem item = frag.currentAdapter.items.get(finalPosition);
                frag.onTabSelected("prtSetViewVpPager()", item);
                frag.currentAdapter.updateSelection(item.subFragType);
            }
        }

        final CategoryResponse c = frag.bookCateData;
        final ThemeGroupData themeProdData = frag.themeProdData;
        final PagerItemKey savedKey = frag.savedState;
        // The saved key names the tab to select; without it, the first tracked tab is used.
        String firstTab = (savedKey != null) ? savedKey.key : null;
        // Each category group with items reveals its fixed tab, valued B, M or N, and adds it to
        // pageTracker; empty groups leave their tab untouched. These values match the sub-fragment
        // types checked in onTabSelected.
        final boolean b1 = c.bookCategory.hasItems(), b2 = c.magazineCategory.hasItems(), b3 = c.newsCategory.hasItems();
        final View fragView = frag.getView();
        if (fragView != null)
        {
            if (b1)
            {
                RlTab t = fragView.findViewById(R.id.rtBook);
                final PagerTabClickListener listener = frag.new PagerTabClickListener();
                t.setVal("B");
                t.setOnClickListener(listener);
                frag.pageTracker.add(t);
                ViewAnimator.fadeIn(t, -1L);
            }

            if (b2)
            {
                RlTab t = fragView.findViewById(R.id.rtMag);
                final PagerTabClickListener listener = frag.new PagerTabClickListener();
                t.setVal("M");
                t.setOnClickListener(listener);
                frag.pageTracker.add(t);
                ViewAnimator.fadeIn(t, -1L);
            }

            if (b3)
            {
                RlTab t = fragView.findViewById(R.id.rtNews);
                final PagerTabClickListener listener = frag.new PagerTabClickListener();
                t.setVal("N");
                t.setOnClickListener(listener);
                frag.pageTracker.add(t);
                ViewAnimator.fadeIn(t, -1L);
            }
        }

        final MainAct2b act2 = frag.getBaseActivity();

        // The theme tab is created only when the theme list has entries. A blank title falls back to a
        // default label in prvCreateTab().
        if ((themeProdData != null) && (themeProdData.themeList.size() > 0)) { prvCreateTab(frag, act2, themeProdData.titleText); }

        // Example: with no saved state and the book and theme tabs tracked, the book tab's value B
        // is selected; a restored key of Theme selects the theme tab.
        if (frag.pageTracker.size() > 0)
        {
            if (firstTab == null) { firstTab = frag.pageTracker.get(0).getVal(); }
            if (firstTab != null) { frag.pageTracker.select(firstTab); }
        }

        if (act2 != null && frag.bannerView != null)
        {
            final View bannerFragView = frag.getView();
            if (bannerFragView != null)
            {
                LinearLayout llTab = ((LinearLayout)bannerFragView.findViewById(R.id.llTab));
                ViewGroup.LayoutParams vgPara = llTab.getLayoutParams();
                // With the banner above it, the tab row gets a top margin.
                if (vgPara instanceof RelativeLayout.LayoutParams) { ((RelativeLayout.LayoutParams)vgPara).topMargin = act2.getDimenPixels(R.dimen.margin_6); }
            }
        }

        // After a restore, theme pages already in the adapter are given the current theme data;
        // any exception is only logged so that the redirect and closing checks still run.
        if (fromState)
        {
            try
            {
                PagerAdapter2 adapter = frag.currentAdapter;
                if (adapter != null)
                {
                    for (final PagerItem item : adapter.items)
                    {
                        final ContentFragmentBase content = item.content;
                        if (content instanceof ThemeFragment) { ((ThemeFragment)content).notifyThemeDataReady(frag.themeProdData); }
                    }
                }
            }
            catch (final Exception e) { Log.e(TAG, "prvOnHttpResultLibBookCateThemeProdData(): e = " + e); }
        }

        prvCheckRedirectOrClosed(frag, act);
    }

    /**
     * A redirect notice takes precedence; the closing notice is checked only when no redirect was
     * posted.
     */
    private static void prvCheckRedirectOrClosed(@NonNull final StoreFragment frag, @NonNull final MainAct2b act)
    {
        final AppMessageData jsonBookCate = frag.bookCateData;
        if (jsonBookCate == null) { return; }
        final LibraryItem simpLib = frag.mSimpLib;
        if (simpLib == null) { Log.e(TAG, "prvCheckRedirectOrClosed(): mSimpLib == null"); return; }

        final boolean redirected = prvCheckRedirect(frag, act, jsonBookCate, simpLib);
        if (!redirected) { prvCheckClosed(frag, act); } // 這次轉館, 下一次才要判斷關館.
    }
    /**
     * Returns true only when the feed names a non-empty redirect uid that differs from the current
     * library. The target's name, or its uid when the name is empty, goes into a RedirectAlertTask
     * posted to the main thread. An empty uid returns false, and so does a uid equal to the
     * current library, which is also logged.
     */
    private static boolean prvCheckRedirect(@NonNull final StoreFragment frag, @NonNull final MainAct2b act, @NonNull final AppMessageData jsonBookCate, @NonNull final LibraryItem simpLib)
    {
        boolean result = false;

        final String libUid2 = jsonBookCate.appMessage.redirectUid;
        if (!libUid2.isEmpty())
        {
            if (!libUid2.equals(simpLib.uid))
            {
                final LibraryItem simpLib2 = LibraryResult.accountOf(act.app, libUid2);

                String targetName;
                if (simpLib2.name.isEmpty()) { Log.e(TAG, "prvCheckRedirectOrClosed1(): simpLib2.getName().isEmpty() <"); targetName = libUid2; }
                else { targetName = simpLib2.name; }

                final RedirectAlertTask task = new RedirectAlertTask(frag, act, simpLib, targetName, simpLib2);
                new Handler().post(task);
                result = true;
            }
            else
            {
                Log.e(TAG, "prvCheckRedirectOrClosed1(): libUid2.equals(simpLib1.getUid())");
                Log.e(TAG, "prvCheckRedirectOrClosed1(): libUid2 = " + libUid2);
                Log.e(TAG, "prvCheckRedirectOrClosed1(): simpLib1.getUid() = " + simpLib.uid);
            }

        }

        return result;
    }
    /**
     * Any display value other than exactly "Y", for example "N" or an empty string, posts a
     * CloseAlertTask. bookCateData is non-null here because the caller checked it.
     */
    private static void prvCheckClosed(@NonNull final StoreFragment frag, @NonNull final MainAct2b act)
    {
        final AppMessageData jsonBookCate = frag.bookCateData;
        final LibraryItem simpLib = frag.mSimpLib;
        if (!"Y".equals(jsonBookCate.appMessage.display))
        {
            final CloseAlertTask task = new CloseAlertTask(frag, act, simpLib);
            new Handler().post(task);
        }
    }

    // *************************************************************************************************************
    // *************************************************************************************************************

    private static void prvCreateTab(@NonNull final StoreFragment frag, @Nullable final MainAct2b act, @NonNull String tabLabel)
    {
        // Appends the theme tab to the llTab row after the layout's fixed tabs and registers it
        // with pageTracker under the value Theme. A blank title becomes the exhibition string, or
        // a placeholder when no activity was passed. The tab is not created if the fragment has no
        // activity or view.
        if (tabLabel.trim().isEmpty())
        {
            if (act == null) { Log.e(TAG, "prvCreateTab(): act == null"); tabLabel = "????????"; }
            else { tabLabel = act.getStringFormatted(R.string.exhibition); }
        }

        final MainAct2b tabAct = frag.getBaseActivity();
        if (tabAct == null) { return; }
        final View fragView = frag.getView();
        if (fragView == null) { return; }

        final RlTab themeTab = new RlTab(tabAct);
        themeTab.setId(View.generateViewId());
        themeTab.setBackgroundResource(R.color.C2);
        themeTab.setTitle(tabLabel);

        final int bm = tabAct.getDimenPixels(R.dimen.rl_tab_title_margin_bottom);
        prtSetTitleMargins(themeTab, bm);

        final LinearLayout tabParent = (LinearLayout)fragView.findViewById(R.id.llTab);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A left margin separates the new tab from the tab before it.
        params.setMargins(tabAct.getDimenPixels(R.dimen.rl_tab_margin), 0, 0, 0);
        tabParent.addView(themeTab, params);

        final PagerTabClickListener listener = frag.new PagerTabClickListener();
        themeTab.setVal("Theme");
        themeTab.setOnClickListener(listener);
        frag.pageTracker.add(themeTab);
        ViewAnimator.fadeIn(themeTab, -1L);
    }
    /**
     * Sets only the bottom margin of the tab's title. A missing title view or params that are not
     * RelativeLayout params throw inside the try, and the tab is left unchanged.
     */
    private static void prtSetTitleMargins(@NonNull final RlTab tab, final int bottom)
    {
        final TextView title = (TextView)tab.findViewById(R.id.tvTabTitle);
        final RelativeLayout.LayoutParams params;
        try { params = (RelativeLayout.LayoutParams)title.getLayoutParams(); }
        catch (final Exception e) { Log.e(TAG, "setTitleMargins(): e = " + e); return; }
        params.setMargins(0, 0, 0, bottom);
        title.setLayoutParams(params);
    }

    // *************************************************************************************************************
    // *************************************************************************************************************

    public static class PrvAsyncHttpGetAppAnnCaller implements AppAnnouncementTask.AppAnnouncementListener
    {
        @NonNull public final WeakFragRef holder;
        public PrvAsyncHttpGetAppAnnCaller(@NonNull final StoreFragment f) { holder = new WeakFragRef(f); }
        /**
         * Announcement failures are only logged, and the store works without them.
         */
        @Override public void onError(final int status, @NonNull final String errMsg)
        { Log.e(TAG, "PrvAsyncHttpGetAppAnnCaller.onError(): status = " + status); Log.e(TAG, "PrvAsyncHttpGetAppAnnCaller.onError(): errMsg = " + errMsg); }
        /**
         * Sorts and stores the announcements and lights the notification icon when any was updated
         * after the library's last-viewed time. Unless the store was opened for a specific entry,
         * it then prompts the important (isIndex) announcements at most once per calendar day per
         * library.
         */
        @Override public void onSuccess(@NonNull final AnnouncementData data)
        {
            final FragmentRef<MainAct2b, StoreFragment>.RefPair args = holder.getRef();
            if (args == null) { return; }
            if (args.fragment.mSimpLib == null) { Log.e(TAG, "prvOnHttpResultAppAnn(): mSimpLib == null."); return; }

            Collections.sort(data.announcements);
            args.fragment.mAnnouncementData = data;

            // Example: with a last-viewed time of 1000, update times 900 and 1200 set the flag at
            // the second entry and stop the loop.
            final long lastViewed = args.activity.app.getAnnLastViewedTime(args.fragment.mSimpLib.uid);
            boolean newAnnFlag = false;
            for (final AnnouncementData.Announcement ann : (java.util.List<AnnouncementData.Announcement>) (java.util.List) args.fragment.mAnnouncementData.announcements)
            {
                if (ann.updateTime > lastViewed) { newAnnFlag = true; break; }
            }
            args.activity.updateNotifIcon(newAnnFlag);

            if (args.fragment.initPara == null)
            {
                final String libUid = args.fragment.mSimpLib.uid;
                // Collected into a mutable ArrayList because the prompter removes entries as it
                // shows them.
                final ArrayList<AnnouncementData.Announcement> importantAnnList = ((java.util.List<AnnouncementData.Announcement>) (java.util.List) args.fragment.mAnnouncementData.announcements).stream().filter(AnnouncementData.Announcement::isIndex).collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
                if (importantAnnList.size() > 0)
                {
                    final DateUtil.DateFormatSet fs = AppContext.dateFormatter;
                    // 只比較日期部分
                    final DateUtil.DateParts parts = DateUtil.toParts(new Date());
                    // Clearing the calendar before setting year, month and day leaves every time
                    // field at zero, so today carries no time of day.
                    final Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(parts.year, parts.month, parts.day);
                    final Date today = calendar.getTime();
                    final String savedDate = args.activity.app.getPrefs().getString(DialogUtils.joinWithUnderscore("importantAnnPromptDate", libUid), null);
                    if (savedDate != null)
                    {
                        final Date parsedDate2 = fs.parse(savedDate);
                        // Example: a date saved earlier today parses to a value not before today,
                        // so no prompt is shown; a date saved yesterday compares lower and the
                        // prompt runs.
                        if ((parsedDate2 != null) && (parsedDate2.compareTo(today) >= 0)) { return; }
                    }
                    final PrvImportantAnnPromptCtl ctl = args.fragment.new PrvImportantAnnPromptCtl(args.activity, importantAnnList);
                    PrvImportantAnnPromptCtl.prompt(ctl);
                    // Today's date is stored as soon as the chain has started, whether or not
                    // every dialog is read.
                    args.activity.app.getPrefs().edit().putString(DialogUtils.joinWithUnderscore("importantAnnPromptDate", libUid), fs.dateFormat.format(today)).apply();
                }
            }
        }
    }

    // *************************************************************************************************************
    // *************************************************************************************************************

    public class PrvImportantAnnPromptCtl
    {
        /**
         * Hosts the dialogs; promptList is the mutable queue that the whole chain of dialogs
         * consumes.
         */
        @NonNull public final MainAct2b activity;
        @NonNull public final List<AnnouncementData.Announcement> promptList;
        public PrvImportantAnnPromptCtl(@NonNull final MainAct2b act, @NonNull final List<AnnouncementData.Announcement> _promptList)
        { activity = act; promptList = _promptList; }
        /**
         * Shows the next queued announcement and removes it from the list. The dialog callback
         * calls prompt again on cancel, or on enter when the announcement has no app path, so the
         * queue is shown one dialog at a time until it is empty. An announcement with no image
         * uses a text dialog, an image already in DrawableCache uses an image dialog, and any
         * other image is downloaded first.
         */
        public static void prompt(@NonNull final PrvImportantAnnPromptCtl ctl)
        {
            if (ctl.promptList.size() > 0)
            {
                final AnnouncementData.Announcement ann = ctl.promptList.remove(0);
                // A null entry ends the chain with a log.
                if (ann == null) { Log.e(TAG, "PrvImportantAnnPromptCtl.prompt(): ann == null"); return; }

                final PrvImportantAnnDialogCallback callback = ctl.getStore().new PrvImportantAnnDialogCallback(ctl.activity, ctl, ann);
                if ((ann.imageUrl == null) || ann.imageUrl.isEmpty()) { DialogUtils.showSimpleTextDialog(ctl.activity, ctl.activity.getStringFormatted(R.string.library_news), ann.title, 3, callback); }
                else
                {
                    final BitmapDrawable imgD = DrawableCache.getCachedDrawable(ann.imageUrl);
                    if (imgD != null) { DialogUtils.showCustomImageDialog(ctl.activity, null, imgD, 3, callback); }
                    else { new PrvAsyncDownloadToByteArray(ctl.activity, ctl.getStore(), ctl, ann).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ann.imageUrl); }
                }
            }
        }
        /**
         * prompt is static, so it needs the enclosing fragment to create the inner callback and to
         * hand to the download task.
         */
        private StoreFragment getStore() { return StoreFragment.this; }
    }
    /**
     * Dialog buttons for one announcement; both paths feed the next announcement back into the
     * same prompter.
     */
    public class PrvImportantAnnDialogCallback implements DialogUtils.DialogCallback
    {
        @NonNull public final MainAct2b activity;
        @NonNull public final AnnouncementData.Announcement ann;
        @NonNull public final PrvImportantAnnPromptCtl prompter;
        public PrvImportantAnnDialogCallback
        (
            @NonNull final MainAct2b act,
            @NonNull final PrvImportantAnnPromptCtl prvImportantAnnPromptCtl,
            @NonNull final AnnouncementData.Announcement _ann
        )
        {
            activity = act;
            prompter = prvImportantAnnPromptCtl;
            ann = _ann;
        }
        @Nullable @Override public String getEnterText() { return activity.getStringFormatted(R.string.goto_alink); }
        @Nullable @Override public String getCancelText() { return activity.getStringFormatted(R.string.cancel); }
        @Override public void onEnter(@Nullable final String ignore1)
        {
            AnnListAct.processAnnLink2(activity, mSimpLib, ann);
            // An announcement with an app path ends the chain after its link is processed; one
            // without an app path moves on to the next prompt.
            if ((ann.appPath == null) || ann.appPath.isEmpty()) { PrvImportantAnnPromptCtl.prompt(prompter); }
        }
        @Override public void onCancel() { PrvImportantAnnPromptCtl.prompt(prompter); }
        /**
         * Reports the dialog as not cancelable by a touch outside it.
         */
        @Override public boolean isCancelableOnTouchOutside() { return false; }
    }
    /**
     * Downloads an announcement image that is not yet cached, then shows the image dialog or falls
     * back to the text dialog.
     */
    public static class PrvAsyncDownloadToByteArray extends BaseLoadTask<MainAct2b>
    {
        @NonNull public final WeakFragRef holder;
        @NonNull public final PrvImportantAnnPromptCtl prompter;
        @NonNull public final AnnouncementData.Announcement ann;
        public PrvAsyncDownloadToByteArray(@NonNull final MainAct2b act, @NonNull final StoreFragment f, @NonNull final PrvImportantAnnPromptCtl _prompter, @NonNull final AnnouncementData.Announcement _ann)
        {
            super(act);
            holder = new WeakFragRef(f);
            prompter = _prompter;
            ann = _ann;
        }
        @Override public void onDataReceived(@NonNull final byte[] data)
        {
            // Decoding is skipped once the fragment or its activity is gone.
            if (holder.getRef() == null) { return; }

            // The source URL passed here is the key that onPostExecute uses to look up
            // DrawableCache.
            UtilityKt.decodeScaledDrawable(data, sourceUrl, null);
        }
        @Override public void onPostExecute(final Tagged result)
        {
            super.onPostExecute(result);

            final FragmentRef<MainAct2b, StoreFragment>.RefPair args2 = holder.getRef();
            if (args2 == null) { return; }
            final MainAct2b act2 = args2.activity;
            final StoreFragment fragInstance2 = args2.fragment;

            final String allProductsStr = act2.getStringFormatted(R.string.library_news);
            final PrvImportantAnnDialogCallback callback = fragInstance2.new PrvImportantAnnDialogCallback(act2, prompter, ann);
            // An id of -1 marks a failed download; its label is logged and the text dialog is
            // shown instead.
            if (result.id == -1)
            {
                Log.e(TAG, "PrvAsyncDownloadToByteArray.onPostExecute(): " + result.label + " [mUrl = " + sourceUrl + "]");
                DialogUtils.showSimpleTextDialog(act2, allProductsStr, ann.title, 3, callback);
            }
            else
            {
                // The image is looked up in DrawableCache by sourceUrl. If nothing is cached, the text
                // dialog is used instead.
                final BitmapDrawable imgD = DrawableCache.getCachedDrawable(sourceUrl);
                if (imgD == null) { Log.e(TAG, "PrvAsyncDownloadToByteArray.onPostExecute(): drawable == null"); DialogUtils.showSimpleTextDialog(act2, allProductsStr, ann.title, 3, callback); }
                else { DialogUtils.showCustomImageDialog(act2, null, imgD, 3, callback); }
            }
        }
    }

    // *************************************************************************************************************
    // *************************************************************************************************************

    public abstract static class ApiCacheTask<C extends Context> extends DbAsyncTask
    {
        /**
         * The fragment supplies the activity at run time, and lib is the library whose result is
         * saved.
         */
        @NonNull public final StoreFragment fragment;
        @NonNull public final LibraryItem lib;

        public ApiCacheTask(@NonNull final StoreFragment f, @NonNull final C context, @NonNull final LibraryItem simpLib)
        {
            super(context);
            fragment = f;
            lib = simpLib;
        }

        /**
         * Runs the whole save off the main thread in a fixed order: upsert the registration row,
         * write the JSON to preferences, then purge expired rows for this api tag. Once the
         * database is open, any failure closes it and returns before preferences are touched, so
         * preferences are written only after the row is recorded. The result is always null.
         */
        @Override public Object doInBackground(final Object[] params)
        {
            final String simpleName = getClass().getSimpleName();
            final MainAct2b act = fragment.getBaseActivity();
            if (act == null) { Log.e(TAG, simpleName + ".doInBackground(): act == null"); return null; }

            openDb();
            if (dbManager == null) { Log.e(TAG, simpleName + ".doInBackground(): mDbMgr == null"); return null; }
            // A null getJson aborts the save, so no row is registered without content.
            if (getJson() == null) { Log.e(TAG, simpleName + ".doInBackground(): jsonCont == null"); closeDb(); return null; }

            final RegistrationRecord r = new RegistrationRecord();
            r.prefKey = getPrefKey();
            // Stamps the row with today's date in the app's shared date format.
            r.regDate = AppContext.dateFormatter.dateFormat.format(new Date());
            final StringBuffer msg = new StringBuffer();

            // saveApiResult()
            final ApiResultDao dao = dbManager;
            final ContentValues values = new ContentValues();
            values.put("prefKey", r.prefKey);
            values.put("regDate", r.regDate);
            final boolean saved;
            // Inserts when no row exists for the key and updates it otherwise. Insert returns -1
            // on failure, and update returns the number of rows changed; more than one updated row
            // is only warned about and still counts as saved.
            if (dao.queryRecord(r.prefKey) == null)
            {
                final long id = dao.helper.database.insert("apiResult", null, values);
                if (id >= 0L) { saved = true; }
                else { msg.append("saveApiResult(): Insert Fail. id = "); msg.append(id); saved = false; }
            }
            else
            {
                final int rows = dao.helper.database.update("apiResult", values, dao.prefKeyClause(r.prefKey), null);
                if (rows >= 1)
                {
                    if (rows > 1)
                    {
                        Log.w(TAG_W, "saveApiResult(): rows > 1");
                        Log.w(TAG_W, "saveApiResult(): apiResult = " + r);
                    }
                    saved = true;
                }
                else { msg.append("saveCheckRec(): Update Fail. rows = "); msg.append(rows); saved = false; }
            }

            if (!saved)
            {
                Log.e(TAG, simpleName + ".doInBackground(): !mDbMgr.saveApiResult()");
                Log.e(TAG, simpleName + ".doInBackground(): " + msg);
                closeDb();
                return null;
            }

            saveToPrefs(act.app);

            // Util.clearApiResult()
            final AppContext app = act.app;
            final ApiResultDao dao2 = dbManager;
            final String apiTag = getApiTag();
            final RegistrationRecord.DateOffset kind = getKind();
            // LIKE with a trailing % matches every prefKey that starts with the api tag.
            final String selection = "prefKey like '" + apiTag + "%'";
            final Cursor cursor = dao2.helper.database.query("apiResult", ApiResultDao.apiResultColumns, selection, null, null, null, null);
            final ArrayList<RegistrationRecord> records = new ArrayList<>();
            // All matching rows are read into a list and the cursor is closed before any deletion.
            if (cursor != null && cursor.moveToFirst())
            {
                do { records.add(ApiResultDao.cursorToRecord(cursor)); } while (cursor.moveToNext());
            }
            if (cursor != null) { cursor.close(); }
            boolean deleted = true;
            for (final RegistrationRecord old : (Iterable<RegistrationRecord>)(Iterable)records)
            {
                // Rows still active for this kind are kept. Every other row is deleted and its
                // preference removed, even if the delete reports no rows.
                if (old.isActive(kind, false)) { continue; }

                final StringBuffer msg1 = new StringBuffer();
                final String prefKey = old.prefKey;
                final int rows = dao2.helper.database.delete("apiResult", dao2.prefKeyClause(prefKey), null);
                if (rows <= 0)
                {
                    msg1.append("deleteReadStatEqualId(): delete readStat fail.");
                    deleted = false;
                }
                else if (rows > 1)
                {
                    Log.w(TAG_W, "delApiResultEqualPrefKey(): rows > 1");
                    Log.w(TAG_W, "delApiResultEqualPrefKey(): prefKey = " + prefKey);
                }
                if (!deleted)
                {
                    Log.e(TAG, "Util.clearApiResult(): !dbMgr.delApiResultEqualPrefKey()");
                    Log.e(TAG, "Util.clearApiResult(): msg = " + msg1);
                }
                // The reads before and after removePref only log whether the preference existed
                // and whether it is gone.
                if (app.getPrefs().getString(old.prefKey, null) == null) { Log.e(TAG, "Util.clearApiResult(): cont == null"); }
                app.removePref(old.prefKey);
                if (app.getPrefs().getString(old.prefKey, null) != null) { Log.e(TAG, "Util.clearApiResult(): cont != null"); }
            }
            closeDb();
            return null;
        }

        /**
         * Hooks each feed supplies: the freshness kind, the JSON to save, the key shared with its
         * read task, the prefix used for purging, and the preference write.
         */
        @NonNull @WorkerThread public abstract RegistrationRecord.DateOffset getKind();
        @Nullable @WorkerThread public abstract String getJson();
        @NonNull @WorkerThread public abstract String getPrefKey();
        @NonNull @WorkerThread public abstract String getApiTag();
        @WorkerThread public abstract void saveToPrefs(@NonNull App app);
    }

    /**
     * Snapshot carried through the activity's start-up data. createView consumes it once and
     * replays its feeds instead of reading the cache, and the inherited key chooses the first tab
     * in bindContent.
     */
    public static class StoreState extends PagerItemKey
    {
        @Nullable public AppMessageData bookCate;
        @Nullable public ThemeGroupData themeProd;
        @Nullable public BookListData newBook;
        @Nullable public NewsFragment.NewsCallbackHolder news;
    }
}
