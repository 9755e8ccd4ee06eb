/*
 * Drives the book search panel for one bound library: bind() attaches a library and view state,
 * requestFirstPage() and requestNextPage() start paged HTTP searches, and BookSearchCallback
 * merges each response into the shared book list. The callback holds the controller through
 * controllerRef and drops its result if the controller is gone or the request is stale.
 * pendingRequest is the shared paging state: null until a page arrives, then the next-page request
 * from the response. The remaining methods build analytics paths that depend on library and
 * panelOpen.
 */
package app.booksearch;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;

import app.analytics.AnalyticsTracker;
import app.booklist.BookListController;
import app.drawer.AdapterHost;
import app.library.LibraryItem;
import app.library2.SearchResultData;
import app.library2.SearchResultData.SearchBook;
import app.library2.SearchResultData.SearchBookList;
import app.request.AsyncHttpSearchBookData;
import app.search.HideKeyboardRunnable;
import app.search.SearchController;
import app.ui.ViewAnimator;
import app.ui2.UtilityKt;
import app.ui2.ViewIdHolder;
import app.util3.UrlTemplates;
import base.BaseActivity;
import model.KeyValue;

public class BookSearchView extends SearchController {

    /**
     * Null means no page has loaded for the current keyword, so requestNextPage() does nothing and
     * the next onSuccess treats its result as the first page.
     */
    @Nullable public KeyValue pendingRequest;
    @Nullable public LibraryItem library;

    public BookSearchView(@NonNull BaseActivity<?> host, @NonNull SearchCallback cb, @IdRes int id) {
        super(host, cb, host.findViewById(id));
    }

    public BookSearchView(@NonNull BaseActivity<?> host, @NonNull SearchCallback cb, View view) {
        super(host, cb, view);
    }

    /** -----------
     *  life-cycle
     *  ----------- */

    @Override
    public void hide(@Nullable Runnable onComplete) {
        // Cleared so that later search requests and analytics calls return early until bind()
        // supplies a library again.
        this.library = null;
        super.hide(onComplete);
    }

    /** -----
     *  api
     *  ----- */

    /**
     * request the first page of results for the current keyword
     */
    @Override
    public void requestFirstPage() {
        // Resetting first makes this request's onSuccess see isFirstPage == true, even if an
        // earlier search had set a next-page value.
        this.pendingRequest = null;
        if (library == null) return;
        KeyValue req = new KeyValue(library.uid, keyword);
        ViewIdHolder h = bookList.loadState;
        if (h == null) {
            Log.e("AppLog-E", "prvHttpPost2bSearchBookData(): mRvBookListCtl.getDynaReqCtl() == null");
            return;
        }
        // The callback is tagged with a fresh id from loadState. onSuccess compares its tag
        // against loadState.viewId, so a response for an older request is dropped.
        AsyncHttpSearchBookData.start(host, req, 0, new BookSearchCallback(this, h.generateId()));
    }

    /**
     * load more
     */
    @Override
    public void requestNextPage() {
        if (pendingRequest == null) return;
        // The offset is the number of items already shown. With 20 books listed, the next request
        // starts at offset 20.
        int offset = bookList.adapter.getItemCount();
        ViewIdHolder h = bookList.loadState;
        if (h == null) {
            Log.e("AppLog-E", "prtOnMore(): mRvBookListCtl.getDynaReqCtl() == null");
            return;
        }
        AsyncHttpSearchBookData.start(host, pendingRequest, offset, new BookSearchCallback(this, h.generateId()));
    }

    @Override
    public void onSearchStart() {
        // The event is logged only when panelOpen is false and a library is bound.
        if (panelOpen || library == null) return;
        Bundle p = new Bundle();
        p.putString("library", library.uid);
        p.putString("search_term", keyword);
        BaseActivity.logEvent(host.app, host.analytics, "search", p);
    }

    @Override
    public void trackSearch() {
        LibraryItem e = library;
        if (e == null) return;
        String cat = keyword;
        // The search event goes under getSearchPath(e), so its path follows panelOpen.
        AnalyticsTracker.sendEvent2(host.app,getSearchPath(e),"搜尋","搜尋",cat);
        if (!panelOpen) {
            // Only [libName] gets a real value and the other placeholders become empty. For
            // library "A" the path is "A/書城//出版品///".
            String p = "[libName]/書城/[sortName]/出版品/[cateName]/[subCateName]/[bookName]"
                    .replace("[libName]", e.getLibName()).replace("[sortName]", "").replace("[cateName]", "")
                    .replace("[subCateName]", "").replace("[bookName]", "");
            AnalyticsTracker.sendEvent2(host.app,p,"出版品來源","搜尋",cat);
        }
    }

    /** ----------
     *  ui & data
     *  ---------- */

    public static class BookSearchCallback extends ControllerRef
            implements AsyncHttpSearchBookData.Callback {

        public BookSearchCallback(BookSearchView ctrl, int m) {
            super(ctrl, m);
        }

        @Override public void onError(int requestId, @NonNull String msg) {
            SearchController s = controllerRef.get(); if (s == null) return;
            UtilityKt.showSnackbarMsg(s.host,s.view,msg,R.drawable.icon_remind_notice);
        }

        @Override public void onSuccess(@NonNull SearchResultData req, boolean isMore,
                int requestId, @NonNull KeyValue nxtReqVal) {
            BookSearchView s = (BookSearchView) controllerRef.get(); if (s == null) return;
            // Read before pendingRequest is overwritten below, so it is true only for the response
            // to requestFirstPage().
            boolean isFirstPage = (s.pendingRequest == null);
            SearchBookList bookList = req.bookList;
            SearchController ref = controllerRef.get();
            if (ref != null) {
                BookListController list = ref.bookList;
                ViewIdHolder loadState = list.loadState;
                // ignore results of a request that is no longer the current one
                if (loadState != null && mode == loadState.viewId) {
                    // On the first page, row 0 is redrawn so that it reflects showResults.
                    ref.showResults = true; if (isFirstPage) list.adapter.notifyItemChanged(0);
                    ref.bookList.addBooks(bookList, isMore);
                    // Stored only for the current request; requestNextPage() pages from this value.
                    s.pendingRequest = nxtReqVal;
                }
            }
        }
    }

    public void logBookView(@NonNull LibraryItem e,@NonNull SearchBook s) {
        String k = keyword;
        // With library "A" and keyword "x", the screen path is "/A/書城/搜尋/x".
        String p = "/[libName]/書城/搜尋/[keyword]".replace("[libName]", e.getLibName())
                .replace("[keyword]", k);
        String sortName = s.sort;
        String bookName = s.composeDispBookName2();
        String collId = UrlTemplates.buildTemplate("[libName]/[sortName]/[bookName]", e, sortName)
                .replace("[bookName]", bookName);
        host.logViewCollection(p,collId);
    }

    public void logSearchScreen() {
        LibraryItem e = library; if (e == null) return;
        // Same choice as getSearchPath() but with a leading slash. For library "A" this gives
        // "/我的書櫃/A/搜尋" when panelOpen is true and "/A/書城/搜尋" otherwise.
        String p = panelOpen?"/我的書櫃/[libName]/搜尋".replace("[libName]",e.getLibName()):"/[libName]/書城/搜尋".replace("[libName]",e.getLibName());
        host.logViewScreen(p);
    }

    public void sendSearchPageView() {
        LibraryItem e = library; if (e == null) return;
        String p = getSearchPath(e);
        AnalyticsTracker.sendPageView2(host.app,p);
    }

    @NonNull public final String getSearchPath(@NonNull LibraryItem e) {
        // panelOpen picks the shelf path over the store path. For library "A" this gives
        // "我的書櫃/A/搜尋" or "A/書城/搜尋".
        return panelOpen? "我的書櫃/[libName]/搜尋".replace("[libName]",e.getLibName()):"[libName]/書城/搜尋".replace("[libName]",e.getLibName());
    }

    public void bind(@NonNull LibraryItem e, boolean isMotherTree, @NonNull SearchState state) {
        // library and panelOpen must be set before the logging calls at the end, because
        // logSearchScreen() and sendSearchPageView() return early when library is null and read
        // panelOpen.
        library = e;
        this.panelOpen = isMotherTree;
        this.state = state;
        View l = view.findViewById(R.id.rlBookList);
        if (state.visible) {
            getKeywordListView().setVisibility(View.VISIBLE);
        } else getKeywordListView().setVisibility(View.GONE);
        // The book list stays hidden while state.pending is true.
        if (state.pending) {
            l.setVisibility(View.GONE);
        } else l.setVisibility(View.VISIBLE);
        if (state.ready) {
            ViewAnimator.animateIn(view, -1L, null, com.radaee.viewlib.R.anim.translate_in_from_right_500);
        }
        // Posted to the input's message queue, so the keyboard is hidden after the current layout
        // pass and not during bind().
        getSearchInput().post(new HideKeyboardRunnable(this));
        BaseActivity<?> h = host;
        // The drawer is locked only when the host implements AdapterHost.
        if (h instanceof AdapterHost) {
            ((AdapterHost) h).setDrawerLocked(true);
        }
        logSearchScreen();
        sendSearchPageView();
    }
}
