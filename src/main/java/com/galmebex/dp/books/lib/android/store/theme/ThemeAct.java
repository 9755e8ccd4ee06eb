/*
 * Shows the books of one theme in a library, grouped by tags, with a fast-view overlay for picking
 * a tag. onCreate reads the library and theme from the retained payload or from the intent extras.
 * It then builds the view and gets the theme's tag list from DrawableCache, or fetches it through
 * GetThemeDataCaller. Once tags are known, ThemeBookListCtl requests products for the selected tag
 * through GetThemeData3Caller, and stale responses are dropped by request id. The static `current`
 * reference keeps one live instance, since each new one finishes the previous. onDestroy packs
 * library, theme and list state into RetainedState for the next instance.
 */
package com.galmebex.dp.books.lib.android.store.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.books.ui.LogUtils;
import app.booklist.BookListController;
import app.common.ContextUtils;
import app.common.ErrorLogger;
import app.action.CookieHelper;
import app.fastview.FastViewController;
import app.fastview.FastViewPagerAdapter;
import app.libapi.GetThemeData3Caller;
import app.libapi.GetThemeDataCaller;
import app.library.LibraryItem;
import app.library2.LabeledItem;
import app.library2.ProductListData;
import app.library2.TagListData;
import app.util2.LogUtil;
import app.util3.UrlTemplates;
import app.model3.Identifiable;
import app.login.LogHelper;
import app.model3.ListItem;
import app.store.booklist.AbsTagBookUiCtl;
import app.ui.fragment.RetainedFragment;
import app.ui.fragment.SerializableModel;
import app.ui2.DialogUtils;
import app.ui2.DrawableCache;
import app.ui2.UtilityKt;
import app.ui2.ViewIdHolder;
import base.BaseActivity;
import model.Badge;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;
import com.galmebex.readlib.v3.view.ImageViewBookCoverOrList;
import com.galmebex.readlib.v3.view.TagList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ThemeAct extends BaseActivity<App> {
    //region AppCompatActivity

    @Override
    public void onBackPressed() {
        // The field is copied to a local so the null check and the calls use the same controller.
        // The fast view counts as showing when a view with id vvpFastView is found under its
        // parent; back then only dismisses it and the activity stays open.
        final FastViewController ctl = fastView;
        if (null != ctl) {
            // Close the fast view first if it is showing
            if (null != ctl.parent.findViewById(R.id.vvpFastView)) {
                ctl.dismiss(true);
                return;
            }
        }

        // Reached when there is no fast view or it is not showing; finishes with RESULT_CANCELED
        // and a slide-out animation.
        goBack();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before prvProcessView, which reads simpLib and theme and constructs
        // ThemeBookListCtl, whose constructor passes simpLib to its super.
        prvProcessIntent();

        // region Create view

        prvProcessView();

        // endregion

        // region Check instance

        ThemeAct prev = null;
        // The earlier instance is read before `current` is overwritten, then finished. A failing
        // finish is only logged, so creation of this instance still completes.
        final WeakReference<ThemeAct> ref = current;
        if (null != ref) {
            prev = ref.get();
        }

        // Update
        current = new WeakReference<>(this);

        // Do close
        if (null != prev) {
            try {
                prev.finish();
            } catch (final Exception e) {
                ErrorLogger.logWithException("prvProcessInstanceOnCreate(): e = ", e, "Eric-E");
            }
        }

        // endregion
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Save this
        final RetainedState state = new RetainedState();
        state.simpLib = simpLib;
        state.theme = theme;
        state.listState = (null != bookList) ? bookList.newTagState() : null;
        final RetainedFragment fragment = retainedFragment;
        if (null != fragment) {
            fragment.payload = state;
        }

        // Clears `current` only while it still points at this activity. When a newer instance
        // finished this one from its onCreate, `current` already holds the newer one and is left
        // alone.
        final WeakReference<ThemeAct> wr = current;
        if (null != wr) {
            final ThemeAct act = wr.get();
            if (act == this) {
                current = null;
            }
        }
    }

    // endregion

    @Override
    public void goBack() {
        ContextUtils.finishWithResult(this, Activity.RESULT_CANCELED, null, R.anim.translate_out_to_right_500);
    }

    //region Internal class

    public static class RetainedState extends SerializableModel {
        /**
         * Read back in prvProcessIntent in place of the intent extras.
         */
        @Nullable
        public LibraryItem simpLib;

        @Nullable
        public LabeledItem theme;

        /**
         * One-shot: createInitState takes it and sets it to null, so the list state is applied at
         * most once.
         */
        @Nullable
        public AbsTagBookUiCtl.TagUiState listState;
    }

    //endregion

    //region
    @Nullable
    public static WeakReference<ThemeAct> current;

    /**
     * When this or theme is null, prvProcessView returns before bookList and fastView are created,
     * leaving both null.
     */
    @Nullable
    public LibraryItem simpLib;
    @Nullable
    public LabeledItem theme;
    /**
     * Set from the cache in prvProcessView or by ThemeDataV2Callback; showFastView does nothing
     * while it is null.
     */
    @Nullable
    public TagListData themeData;
    @Nullable
    public FastViewController fastView;

    @Nullable
    public ImageViewBookCoverOrList bookCoverView;

    public ThemeBookListCtl bookList;

    /**
     * Kept after prvProcessIntent so createInitState can later take its listState.
     */
    @Nullable
    public RetainedState savedState;
    //endregion

    //region
    private void prvProcessIntent() {
        final int requestCode = RetainedFragment.DEFAULT_MODE;

        View.generateViewId();

        // A null result means a fresh launch, so both values come from the extras under the keys
        // that start() writes.
        final Object oMixed = takeRetainedTask();
        savedState = (RetainedState) oMixed;
        if (null == oMixed) {
            final Intent intent = getIntent();

            simpLib = (LibraryItem) intent.getSerializableExtra("simpLib");
            theme = (LabeledItem) intent.getSerializableExtra("theme");
        } else {
            simpLib = savedState.simpLib;
            theme = savedState.theme;
        }
    }

    private void prvProcessView() {
        setContentView(R.layout.act_theme);

        // Title
        final TextView tvTitle = findViewById(R.id.tvActTitle);
        // getThemeTitle gives an empty title when theme is null.
        tvTitle.setText(getThemeTitle());

        bindBackButton();

        bookCoverView = findViewById(R.id.ivBookCoverOrList);
        // The holder's mode is what getBookListMode reports, and its onChanged refreshes the list
        // adapter.
        bookCoverView.setHolder(new BookListModeListener());

        if (null == simpLib) {
            Log.e("Eric-E", "prvProcessView(): mSimpLib == null");
            return;
        }

        if (null == theme) {
            Log.e("Eric-E", "prvProcessView(): mTheme == null");
            return;
        }

        // Reached only with both simpLib and theme non-null.
        CookieHelper.processSearchView(this, simpLib);

        final RelativeLayout rlTagBook = findViewById(R.id.rlTagBook);
        bookList = new ThemeBookListCtl();

        List<Identifiable> tags = null;
        {
            // Reuse cached theme data when available
            final DrawableCache cache = DrawableCache.getInstance();
            // The cache key combines library uid and theme index. When the cached JSON fails to
            // parse, the error is logged and themeData stays null, so the network fetch below runs
            // instead.
            final String key = DrawableCache.buildThemeKey(simpLib.uid, theme.index);
            String cont = cache.getKeyValue(key);
            if (null != cont) {
                final TagListData jsonThemeData2 = new TagListData();
                if (jsonThemeData2.fromJsonCont2(cont)) {
                    themeData = jsonThemeData2;
                } else {
                    LogHelper.logError("Eric-E", "prvProcessView(): !jsonThemeData2.fromJsonCont()", "prvProcessView(): cont = ", cont, "Eric-E");
                }
            }
        }
        if (null != themeData) {
            // A copy is handed to the list. Otherwise tags stays null, the list binds with no
            // tags, and ThemeDataV2Callback supplies them later through processTagList.
            tags = new ArrayList<>(themeData.tagList);
        } else {
            GetThemeDataCaller.fetchThemeData(this, simpLib.uid, theme.index, new ThemeDataV2Callback(this));
        }

        final LayoutInflater inflater = getThemedInflater();
        // Inflated with attachToRoot false, so it is added to rlTagBook explicitly after bindView
        // has set it up.
        final View view = inflater.inflate(R.layout.v3_ll_tag_book, rlTagBook, false);
        bookList.bindView(view, tags);
        rlTagBook.addView(view);

        // region fastView

        final RelativeLayout rlMain = findViewById(R.id.rlMain);
        // Created last; its listener closes the overlay and forwards tag choices to bookList.
        fastView = new FastViewController(this, rlMain, new CloseAndSelectListener());

        // endregion
    }

    @NonNull
    public final String getThemeTitle() {
        return (null == theme) ? "" : theme.label;
    }

    //endregion

    //region Internal class

    public class BookListModeListener extends ImageViewBookCoverOrList.Holder {
        /**
         * Redraws every row after the cover/list mode changes, since getBookListMode reads the
         * mode from the same holder.
         */
        @Override
        public void onChanged() {
            final AbsTagBookUiCtl ctl = bookList;
            if (null != ctl && null != ctl.bookListCtl) {
                ctl.bookListCtl.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the activity weakly, so a pending fetch does not keep a finished activity alive; a
     * result arriving after collection is dropped.
     */
    public static class ThemeDataV2Callback implements GetThemeDataCaller.GetThemeDataCallback {
        public ThemeDataV2Callback(@NonNull final ThemeAct host) {
            activityRef = new WeakReference<>(host);
        }

        @Override
        public void logInfo(@Nullable final String msg) {
            LogUtils.logError("PrvHttpApiGetThemeData2Caller.onCanceled(): msg = ", msg, "Eric-E");
        }

        @Override
        public void onThemeDataLoaded(@NonNull TagListData data) {
            final ThemeAct act = activityRef.get();
            if (null == act) {
                return;
            }

            // Stores the tags for the fast view, feeds a copy to the list, then requests the books
            // of the now selected tag.
            act.themeData = data;

            act.bookList.processTagList(new ArrayList<>(data.tagList));
            act.bookList.loadBooks();
        }

        @Override
        public void handleCanceled(int status, @Nullable String errMsg) {
            Log.e("Eric-E", "PrvHttpApiGetThemeData2Caller.onError(): status = " + status);
            Log.e("Eric-E", "PrvHttpApiGetThemeData2Caller.onError(): errMsg = " + errMsg);

            // The error snackbar is anchored in rlMain; nothing is shown when the activity is
            // gone.
            final AppCompatActivity context = activityRef.get();
            if (null == context) {
                return;
            }

            final RelativeLayout rlMain = context.findViewById(R.id.rlMain);
            UtilityKt.showSnackbarMsg(context, rlMain, errMsg, R.drawable.icon_remind_notice);
        }

        @NonNull
        public final WeakReference<ThemeAct> activityRef;
    }

    /**
     * Carries a request id so only the newest book request is applied. reselectTag is true for a
     * first-page load and false for paging.
     */
    public static class ThemeDataV3Callback implements GetThemeData3Caller.GetThemeData3Callback {
        public ThemeDataV3Callback(@NonNull final ThemeBookListCtl ctl, final int requestId, final boolean reselectTag) {
            ctlRef = new WeakReference<>(ctl);
            this.requestId = requestId;
            this.reselectTag = reselectTag;

            // Sets loadState.visible when the request is created, before any response arrives.
            final BookListController rvBookListCtl = ctl.bookListCtl;
            if (null != rvBookListCtl) {
                final ViewIdHolder state = rvBookListCtl.loadState;
                if (null != state) {
                    state.visible = true;
                }
            }
        }

        @Override
        public void logInfo(@Nullable final String msg) {
            LogUtils.logError("PrvHttpApiGetThemeData3Caller.onCanceled(): msg = ", msg, "Eric-E");
        }

        @Override
        public void onThemeData3Loaded(@NonNull final ProductListData v3, final boolean isMore, @NonNull final Badge reqData) {
            final ThemeBookListCtl ctl = ctlRef.get();
            if (null == ctl) {
                return;
            }

            final BookListController rvBookListCtl = ctl.bookListCtl;
            if (null == rvBookListCtl) {
                Log.e("Eric-E", "PrvHttpApiGetThemeData3Caller.onResult(): rvBookListCtl == null");
                return;
            }

            // Ignore results of outdated requests
            final ViewIdHolder state = rvBookListCtl.loadState;
            // Results apply only when requestId equals loadState.viewId. For example, a response
            // with requestId 5 arriving while viewId is 6 (a newer tag request) is ignored.
            if ((null == state) || (requestId != state.viewId)) {
                return;
            }

            // Saved so onLoadMore can page with the same request.
            ctl.lastReq = reqData;
            rvBookListCtl.addBooks(v3.productList, isMore);

            // Only first-page loads log the tag page view through openTagPage; paging results just
            // append books.
            if (reselectTag) {
                final TagList tagCtl = ctl.tagList;
                if (null != tagCtl) {
                    final TagList.Child item = tagCtl.getSelected();
                    if (null != item) {
                        ctl.openTagPage(item);
                    }
                }
            }
        }

        @Override
        public void handleCanceled(final int status, @Nullable final String errMsg) {
            Log.e("Eric-E", "PrvHttpApiGetThemeData3Caller.onError(): status = " + status);
            Log.e("Eric-E", "PrvHttpApiGetThemeData3Caller.onError(): errMsg = " + errMsg);

            final ThemeBookListCtl ctl = ctlRef.get();
            if (null == ctl) {
                return;
            }

            // The controller's host activity supplies the view for the snackbar.
            final ThemeAct context = ctl.host;
            final RelativeLayout rlMain = context.findViewById(R.id.rlMain);
            UtilityKt.showSnackbarMsg(context, rlMain, errMsg, R.drawable.icon_remind_notice);
        }

        @NonNull
        public final WeakReference<ThemeBookListCtl> ctlRef;

        public final int requestId;

        public final boolean reselectTag;
    }

    /**
     * Inner class, so it reads the activity's theme, fastView, themeData and savedState directly;
     * construct it only after prvProcessIntent has set simpLib.
     */
    public class ThemeBookListCtl extends AbsTagBookUiCtl<ThemeAct, LibraryItem> {
        public ThemeBookListCtl() {
            super(ThemeAct.this, simpLib);
        }

        @Override
        public boolean supportAllOption() {
            return false;
        }

        @Override
        public boolean isGridMode() {
            return false;
        }

        @Override
        public int getSpanCount() {
            // Column count from DialogUtils for this host; isGridMode is fixed to false.
            return DialogUtils.getColumnCount(null, host);
        }

        @Override
        public void requestBooks(final boolean fLoading) {
            // The fLoading flag is ignored; every request reloads the first page of the selected
            // tag.
            loadBooks();
        }

        @Override
        public int getBookListMode() {
            // Mode comes from the cover/list toggle's holder; without that view the result is 0.
            final ImageViewBookCoverOrList view = bookCoverView;
            if (null != view) {
                return view.getHolder().mode;
            }
            super.getBookListMode();
            return 0;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onBookClicked(@NonNull ListItem baseBook) {
            // Only ProductListData.Product items are opened; anything else is logged and ignored.
            if (null == listConfig) {
                Log.e("Eric-E", "prtOnClickBook(): mSimpLib == null");
                return;
            }

            if (!(baseBook instanceof ProductListData.Product)) {
                Log.e("Eric-E", LogUtil.logAndAppend("Eric-E", "prtOnClickBook(): !(baseBook instanceof JsonThemeData3.Product)", "prtOnClickBook(): baseBook.getClass().getName() = ").append(baseBook.getClass().getName()).toString());

                Log.e("Eric-E", "prtOnClickBook(): baseBook = " + baseBook);
                return;
            }

            final ProductListData.Product book = (ProductListData.Product) baseBook;

            // The collection-view log needs both a theme and a selected tag. The page path is
            // built from library name, theme label and tag name, and the book URL from sort and
            // bookName.
            if ((null != theme) && (null != tagList)) { // Marker
                final TagList.Child item = tagList.getSelected();
                if (null != item) {
                    final String savedPage = "/[libName]/書城/主題特展/[themeName]/[tagName]"
                            .replace("[libName]", listConfig.getLibName())
                            .replace("[themeName]", theme.label)
                            .replace("[tagName]", item.name);

                    final String savedBook = UrlTemplates.buildBookUrl(listConfig, book.sort, book.bookName);

                    host.logViewCollection(savedPage, savedBook);
                }
            }

            // The last argument is true only when the book's sort is "F".
            BookDtlAct2b.launch(host, listConfig, getThemeTitle(), book.sort, book.itemsId, book.sort.equals("F"));
        }

        @Override
        public void showFastView() {
            // The fast view opens only after theme data has loaded. Before that, this does
            // nothing.
            final FastViewController ctl = fastView;
            if (null != ctl) {
                final TagListData data = themeData;
                if (null != data) {
                    // A copy of the tag list is shown under the theme title.
                    final List<Identifiable> items = new ArrayList<>(data.tagList);
                    ctl.show(items, getThemeTitle());
                }
            }
        }

        @Override
        public void onLoadMore() {
            // Paging waits for a first page, since lastReq is set only by a successful
            // ThemeDataV3Callback. Each page gets a fresh id and does not reselect the tag.
            if (null != lastReq) {
                final BookListController ctl = bookListCtl;
                if (null != ctl) {
                    final ViewIdHolder loadState = ctl.loadState;
                    if (null != loadState) {
                        GetThemeData3Caller.fetchThemeData3(host, lastReq, new ThemeDataV3Callback(this, loadState.generateId(), false));
                    } else {
                        Log.e("Eric-E", "prtOnMore(): mRvBookListCtl.getDynaReqCtl() == null");
                    }
                }
            }
        }

        @Nullable
        @Override
        public TagUiState createInitState() {
            TagUiState state = null;
            {
                // Hands over the listState saved by the previous instance once, then clears it;
                // returns null on a fresh launch.
                final RetainedState stored = savedState;
                if (null != stored) {
                    state = stored.listState;
                    stored.listState = null;
                }
            }

            return state;
        }

        public void openTagPage(@NonNull final TagList.Child tagItem) {
            final LabeledItem theme = ThemeAct.this.theme;
            // Logs a screen-view path made from library name, theme label and tag name; nothing is
            // logged when listConfig or theme is null.
            if ((null != listConfig) && (null != theme)) {
                final String v = "/[libName]/書城/主題特展/分類/[themeName]/[tagName]".replace("[libName]", listConfig.getLibName()).replace("[themeName]", theme.label).replace("[tagName]", tagItem.name);
                host.logViewScreen(v);
            }
        }

        public final void loadBooks() {
            if (null == listConfig) {
                Log.e("Eric-E", "prvHttpApiGetThemeData3(): mSimpLib == null");
                return;
            }

            if (null == theme) {
                Log.e("Eric-E", "prvHttpApiGetThemeData3(): mTheme == null");
                return;
            }

            // Books are requested only for a selected tag, so this is a no-op until the tag list
            // exists and has a selection.
            final TagList tagCtl = tagList;
            if (null == tagCtl) {
                Log.e("Eric-E", "prvHttpApiGetThemeData3(): mTlTagList == null");
                return;
            }

            final TagList.Child selectedTagItem = tagCtl.getSelected();
            if (null == selectedTagItem) {
                return;
            }

            // The request is keyed by library uid, theme index and selected tag id. For example,
            // theme index 3 with tag id 7 fetches that tag's products.
            final Badge reqData = new Badge(listConfig.uid, theme.index, selectedTagItem.id);

            final BookListController bookListCtl = this.bookListCtl;
            if (null != bookListCtl) {
                final ViewIdHolder loadState = bookListCtl.loadState;
                if (null != loadState) {
                    // The new id from generateId makes earlier in-flight responses fail the id
                    // check in onThemeData3Loaded.
                    GetThemeData3Caller.fetchThemeData3(host, reqData, new ThemeDataV3Callback(this, loadState.generateId(), true));
                    return;
                }
            }

            Log.e("Eric-E", "prvHttpApiGetThemeData3(): mRvBookListCtl == null || mRvBookListCtl.getDynaReqCtl() == null");
        }

        /**
         * Null until the first page arrives, which keeps onLoadMore idle.
         */
        @Nullable
        public Badge lastReq;
    }

    public class CloseAndSelectListener implements FastViewPagerAdapter.FastViewListener {
        @Override
        public void onSelectItem(int newState) {
            // Passes the chosen tag index to the list, then closes the overlay; a null fastView is
            // skipped.
            bookList.onTagChanged(newState);

            final FastViewController ctl = fastView;
            if (null != ctl) {
                ctl.dismiss(true);
            }
        }

        @Override
        public void onClose() {
            // Closes the overlay without changing the tag.
            final FastViewController ctl = fastView;
            if (null != ctl) {
                ctl.dismiss(true);
            }
        }
    }

    //endregion

    //region Helpers

    public static void start(@NonNull final Activity activity, @Nullable final LibraryItem simpLib, @NonNull final LabeledItem theme, final boolean useAnimation) {
        // Extras use the keys prvProcessIntent reads back; the slide-in transition runs only when
        // useAnimation is set.
        final Intent intent = new Intent(activity, ThemeAct.class);
        intent.putExtra("simpLib", simpLib);
        intent.putExtra("theme", theme);
        activity.startActivity(intent);
        if (useAnimation) {
            activity.overridePendingTransition(
                    R.anim.translate_in_from_right_500,
                    R.anim.translate_out_to_left_500
            );
        }
    }

    //endregion

}
