/*
 * Loads a tagged or positioned book list and reports screen and page analytics for it.
 * requestBooks turns the column mode, the selected tag and displayMode into a Quota and sends it
 * through LibBookListTask.fetchLibBooks with a LoadCallback. The callback drops any result whose
 * requestId no longer matches bookListCtl.loadState.viewId. Otherwise it appends the books and
 * saves the returned quota in lastResult. onLoadMore resends lastResult, so it does nothing until
 * one request has succeeded. Depending on its flags, the callback also logs the screen title and
 * sends a page view.
 */
package app.books;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.AnalyticsTracker;
import base.BaseActivity;
import app.store.booklist.TagBookController;
import book.catalog.CategoryResponse;
import app.library.LibraryItem;
import model.Quota;
import app.request.LibBookListTask;
import app.library2.BookListResult;
import app.store.path.StorePaths;
import app.ui2.UtilityKt;
import app.ui2.ViewIdHolder;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.v3.view.TagList;

import java.lang.ref.WeakReference;

public abstract class BookListController extends TagBookController<BaseActivity<?>, LibraryItem> {

    /**
     * Null until the first onSuccess that passes the stale check; onLoadMore reuses it unchanged
     * as the next request.
     */
    @Nullable
    public Quota lastResult;

    /**
     * Each constructor forwards its arguments to the superclass; only the last one takes a plain
     * column count instead of a category.
     */
    public BookListController(@NonNull BaseActivity<?> activity, @Nullable LibraryItem libraryItem, int pageSize, @NonNull CategoryResponse.MagazineSubCategory magazineSubCategory) {
        super(activity, libraryItem, pageSize, magazineSubCategory);
    }

    public BookListController(@NonNull BaseActivity<?> activity, @Nullable LibraryItem libraryItem, int pageSize, @NonNull CategoryResponse.NewsCategory newsCategory) {
        super(activity, libraryItem, pageSize, newsCategory);
    }

    public BookListController(@NonNull BaseActivity<?> activity, @Nullable LibraryItem libraryItem, int pageSize, @NonNull CategoryResponse.BookSubCategory bookSubCategory) {
        super(activity, libraryItem, pageSize, bookSubCategory);
    }

    public BookListController(@NonNull BaseActivity<?> activity, @Nullable LibraryItem libraryItem, int pageSize, int columns) {
        super(activity, libraryItem, pageSize, columns);
    }

    /**
     * Builds the request for the selected tag (or the position) and fetches the book list.
     *
     * @see #onLoadMore()
     */
    @Override
    public void requestBooks(boolean reloadTag) {

        // Returning here sends no request and creates no LoadCallback, so loadState.visible is
        // left untouched.
        if (this.listConfig == null) {
            Log.e("Dana-E", "prvHttpPost2bGetLibBookData(): mSimpLib == null");
            return;
        }

        LibraryItem libraryItem = this.listConfig;

        // The column count picks the request shape. Values 0, 1 and 2 build it from the selected
        // tag, 3 builds it from position, and any other value returns with no log.
        final int tabColumnCount = this.columns;

        boolean reload = false;
        Quota quota;

        if (tabColumnCount == 0 || tabColumnCount == 1 || tabColumnCount == 2) {

            if (tagList == null) {
                Log.e("Dana-E", "prvHttpPost2bGetLibBookData(): mTlTagList == null");
                return;
            }

            TagList.Child selectedChild = tagList.getSelected();

            if (selectedChild == null) {
                Log.e("Dana-E", "prvHttpPost2bGetLibBookData(): child == null");
                return;
            }

            // A type-1 child puts no tag id in the quota. Other children put selectedChild.id in
            // the fifth argument for "N", in the fourth for "B", and pass it to Quota.create for
            // "M". For example, "B" with pageSize 20 and child id 7 gives Quota(uid, "B", 20, 7,
            // Integer.MIN_VALUE).
            if (selectedChild.type == 1) {

                switch (displayMode) {
                    // "N" passes Integer.MIN_VALUE where "B" and "M" pass pageSize.
                    case "N":
                        quota = new Quota(libraryItem.uid, "N", Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
                        break;
                    case "B":
                        quota = new Quota(libraryItem.uid, "B", this.pageSize, Integer.MIN_VALUE, Integer.MIN_VALUE);
                        break;
                    case "M":
                        quota = new Quota(libraryItem.uid, "M", this.pageSize, Integer.MIN_VALUE, Integer.MIN_VALUE);
                        break;
                    default:
                        Log.e("Dana-E", "prvHttpPost2bGetLibBookData(): Unexpected mSort <" + displayMode + ">");
                        return;
                }
            } else {
                switch (displayMode) {
                    case "N":
                        quota = new Quota(libraryItem.uid, "N", Integer.MIN_VALUE, Integer.MIN_VALUE, selectedChild.id);
                        break;
                    case "B":
                        quota = new Quota(libraryItem.uid, "B", this.pageSize, selectedChild.id, Integer.MIN_VALUE);
                        break;
                    case "M":
                        quota = Quota.create(libraryItem.uid, this.pageSize, selectedChild.id);
                        break;
                    default:
                        Log.e("Dana-E", "prvHttpPost2bGetLibBookData(): Unexpected mSort <" + displayMode + ">");
                        return;
                }
            }

            // reload sets both callback flags. When it is true, an error shows no snackbar and
            // success skips the title and page reporting. It becomes true only with two columns
            // and a tag reload.
            if (this.columns == 2 && reloadTag) {
                reload = true;
            }
        } else if (tabColumnCount == 3) {
            // Column mode 3 ignores the tag list and passes the controller's position as the third
            // Quota.create argument.
            quota = Quota.create(libraryItem.uid, this.pageSize, position);

        } else {
            return;
        }

        ViewIdHolder loadState;

        // The assignment inside the condition reads loadState once; both the null check and the id
        // generation below use it.
        if (bookListCtl == null || (loadState = bookListCtl.loadState) == null) {
            Log.e("Dana-E", "prvHttpPost2bGetLibBookData(): mRvBookListCtl == null || mRvBookListCtl.getDynaReqCtl() == null");
            return;
        }

        // onSuccess compares this id with loadState.viewId and discards the response when they
        // differ, so only the response that matches the current viewId is applied.
        int requestId = loadState.generateId();
        BaseActivity<?> libMainActivity = host;

        final boolean showLoading = reload;
        final boolean refreshSelection = !reload;

        // Building the LoadCallback also sets loadState.visible to true before the task starts.
        LibBookListTask.fetchLibBooks(libMainActivity, quota, new LoadCallback(this, requestId, showLoading, refreshSelection));
    }


    /**
     * Loads more data with the last request.
     *
     * @see #requestBooks(boolean)
     */
    @Override
    public void onLoadMore() {
        // lastResult is written only in onSuccess, so this is null before any request has loaded.
        Quota quota = lastResult;
        if (lastResult == null) {
            return;
        }

        if (bookListCtl == null) {
            return;
        }

        ViewIdHolder loadState = bookListCtl.loadState;

        if (loadState == null) {
            Log.e("Dana-E", "prtOnMore(): mRvBookListCtl.getDynaReqCtl() == null");
            return;
        }

        final int requestId = loadState.generateId();
        BaseActivity<?> libMainActivity = host;

        // With both flags false, an error shows a snackbar and a success adds books without
        // reporting the title or page.
        final boolean showLoading = false;
        final boolean lock = false;
        LibBookListTask.fetchLibBooks(libMainActivity, quota, new LoadCallback(this, requestId, showLoading, lock));
    }


    /**
     * The callback for the requests of {@link #requestBooks(boolean)} and {@link #onLoadMore()}.
     */
    public static class LoadCallback implements LibBookListTask.LibBookListListener {

        /**
         * Held weakly so a pending task does not keep the controller alive; each callback returns
         * early once it has been cleared.
         */
        @NonNull
        public final WeakReference<BookListController> controllerRef;

        public final int requestId;

        /**
         * The snackbar in onError appears only when this is false.
         */
        public final boolean showError;
        /**
         * When true, onSuccess logs the screen title for the selected tag and sends a page view.
         */
        public final boolean refreshSelection;

        public LoadCallback(BookListController controller, int requestId, boolean showError, boolean refreshSelection) {
            controllerRef = new WeakReference<>(controller);
            this.requestId = requestId;
            this.showError = showError;
            this.refreshSelection = refreshSelection;

            if (controller.bookListCtl != null) {
                ViewIdHolder loadState = controller.bookListCtl.loadState;
                if (loadState != null) {
                    loadState.visible = true;
                }
            }
        }

        @Override
        public void onError(int iErrCode, @NonNull String _dummy) {

            Log.e("Dana-E", "PrvAsyncHttpGetLibBookDataCaller.onError(): status = " + iErrCode);
            Log.e("Dana-E", "PrvAsyncHttpGetLibBookDataCaller.onError(): errMsg = " + _dummy);

            // Both log lines above run even after the controller is gone; only the snackbar needs
            // it.
            BookListController ctl = controllerRef.get();
            if (ctl == null) {
                return;
            }

            if (!showError) {

                String errMsg = _dummy;

                BaseActivity<?> h = ctl.host;

                // The message text from the task is shown as-is, with a fixed notice icon on the
                // activity's root view.
                UtilityKt.showSnackbarMsg(h, UtilityKt.findRootView(h), errMsg, R.drawable.icon_remind_notice);
            }

        }

        @Override
        public void onSuccess(@NonNull BookListResult result, boolean more, @NonNull Quota quota) {
            BookListController ctl = controllerRef.get();
            if (ctl == null) {
                return;
            }


            // This field is the list view controller from app.booklist, a different type from this
            // class, and it owns loadState and addBooks.
            app.booklist.BookListController bookListCtl = ctl.bookListCtl;


            if (bookListCtl == null) {
                Log.e("Dana-E", "PrvAsyncHttpGetLibBookDataCaller.onResult(): rvBookListCtl == null");
                return;
            }

            //如果是舊資料就不處理
            ViewIdHolder loadState = bookListCtl.loadState;

            // This is the stale-response guard. A missing loadState, or an id replaced by a newer
            // request, makes the result be ignored without touching lastResult.
            if (loadState == null || requestId != loadState.viewId) {
                return;
            }

            // Record the quota for call onLoadMore() later.
            ctl.lastResult = quota;

            // 更新資料
            // 針對此列表資料 RvBookListCtl 做操作。
            bookListCtl.addBooks(result.books, more);

            // The title is logged only when the tag list still has a selection. reportSelectedPage
            // repeats its own null checks.
            if (refreshSelection) {

                // Report the selected page.

                {
                    TagList tagList = ctl.tagList;
                    if (tagList != null) {
                        TagList.Child selectedParent = tagList.getSelected();
                        if (selectedParent != null) {
                            ctl.updateTitle(selectedParent);
                        }
                    }
                }

                ctl.reportSelectedPage();
            }
        }
    }

    /**
     * Selecting a tag only sends the category event here; the page view follows once that tag's
     * books load.
     */
    @Override
    public void onSelTagChanged(@NonNull TagList.Child selectedParent) {
        reportCategoryPage(selectedParent);
    }

    /**
     * Builds the screen path from listConfig, displayMode, the category title and the selected
     * tag, then logs it through the activity.
     */
    public void updateTitle(@NonNull TagList.Child selectedParent) {
        BaseActivity<?> fragAct = host;

        String title;

        // Without listConfig, a fixed placeholder title is logged.
        if (listConfig == null) {
            title = "????????";
        } else if (selectedParent.isAll()) {

            // For the "all" tag, "N" logs the store home path. Other modes log the category path,
            // with [cateName] taken from this controller's title.
            if (displayMode.equals("N")) {
                title = StorePaths.storeHomePath(listConfig, displayMode);
            } else {
                title = StorePaths.buildPath("/[libName]/書城/[storeSubFragName]/分類/[cateName]", listConfig, displayMode).replace("[cateName]", this.title);
            }
        } else {

            // For a specific tag, "N" puts the tag name in [cateName]. Other modes nest it as
            // [subCateName] under this controller's title, e.g. title "Novels" and tag "Mystery"
            // fill the two placeholders in that order.
            if (displayMode.equals("N")) {
                title = StorePaths.buildPath("/[libName]/書城/[storeSubFragName]/分類/[cateName]", listConfig, displayMode).replace("[cateName]", selectedParent.name);
            } else {
                title = StorePaths.buildPath("/[libName]/書城/[storeSubFragName]/分類/[cateName]/[subCateName]", listConfig, displayMode).replace("[cateName]", this.title).replace("[subCateName]", selectedParent.name);
            }
        }

        fragAct.logViewScreen(title);
    }

    /**
     * Report the category page event.
     */
    @Deprecated
    public void reportCategoryPage(@NonNull TagList.Child selectedParent) {

        // Without listConfig, no event is sent.
        if (listConfig == null) {
            return;
        }

        // homePath uses only the category title, with the two trailing parts left empty; the
        // template below carries the tag.
        String homePath = AnalyticsTracker.buildBookPath(listConfig, displayMode, title, "", "");

        if (selectedParent.isAll()) {
            String title = AnalyticsTracker.fillTemplate("[libName]/書城/[sortName]/分類/[cateName]/全部", listConfig, displayMode).replace("[cateName]", this.title);
            AnalyticsTracker.sendEvent2(host.app, homePath, "出版品來源", "主分類頁", title);
        } else {
            // buildUrl fills the shared placeholders, then replaces [cateName] with the controller
            // title and [subCateName] with the tag name.
            String title = UrlTemplate.buildUrl("[libName]/書城/[sortName]/分類/[cateName]/[subCateName]", listConfig, displayMode, "[cateName]", this.title, "[subCateName]", selectedParent.name);
            AnalyticsTracker.sendEvent2(host.app, homePath, "出版品來源", "次分類頁", title);
        }
    }

    @Deprecated
    public void reportSelectedPage() {
        if (tagList == null) {
            return;
        }

        TagList.Child selectedParent = tagList.getSelected();
        if (selectedParent == null) {
            return;
        }

        if (listConfig == null) {
            return;
        }

        String title;
        // Modes 0 and 1 always build the sub-category path, even for the "all" tag. Mode 2 uses
        // the main page for "all" and the sub-category path otherwise. Mode 3 and any other value
        // fall to the placeholder.
        switch (this.columns) {
            case 0:
            case 1:
                title = UrlTemplate.buildUrl("[libName]/書城/[sortName]/分類/[cateName]/[subCateName]", listConfig, this.displayMode, "[cateName]", this.title, "[subCateName]", selectedParent.name);
                break;

            case 2:
                if (selectedParent.isAll()) {
                    title = AnalyticsTracker.fillTemplate("[libName]/書城/[sortName]/主頁", listConfig, this.displayMode);
                } else {
                    title = AnalyticsTracker.fillTemplate("[libName]/書城/[sortName]/分類/[subCateName]", listConfig, this.displayMode).replace("[subCateName]", selectedParent.name);
                }
                break;

            default:
                title = "????????";
                break;
        }

        // Reached on every switch branch, so a page view is sent even with the placeholder title.
        AnalyticsTracker.sendPageView2(host.app, title);
    }
}
