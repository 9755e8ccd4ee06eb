/*
 * Drives two chapter-by-chapter chains over an EpubBook: page counting and keyword search. Each
 * chain keeps a TokenList with one flag per chapter and a token. onCalPage2 and onSearchResult
 * drop results whose token does not match, and each chain nulls its list when it ends so late
 * results are ignored. In counting, each result stores a page count, decideNextChapter picks the
 * next chapter, and a new AsyncCalPage starts on the UI thread; when none is left, the counts and
 * the layout are saved to preferences and a ChapterRestoreTask is posted with the total. In
 * search, AsyncSearch loads a chapter into the temporary web view with a SearchObserver. Each
 * result either starts the next chapter or ends the search and posts the results to the search
 * panel.
 */
package com.galmebex.readlib.reader.epub;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.callback.RecordInfo;
import app.util3.AppContext;
import app.net.json.BooleanValueData;
import app.math.FloatPair;
import app.reader2.SearchObserver;
import app.reader.ChapterRestoreTask;
import app.reader.FontSizes;
import reader.PageListener;
import app.reader.SearchPanel;
import app.reader.SearchResult;
import app.reader.SearchResultList;
import app.reader.SearchResultsUpdater;
import reader.TokenListener;
import app.recent.LayoutSettings;
import epub.spine.ItemRef;
import epub.spine.ItemRefList;
import app.video.UdnWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ******** ******** ******** ******** ******** ******** ******** ********
//  epub 閱讀器：章節頁數計算與搜尋
// ******** ******** ******** ******** ******** ******** ******** ********

public class ReaderManager {

    // fields ---------------- ---------------- ---------------- ----------------

    public @NonNull final EpubBook reader;
    public @NonNull final EpubAct activity;

    /**
     * onCalPage2 ignores results while this is null and sets it to null once no chapter is left to
     * count.
     */
    @Nullable public TokenList calPageList;
    public @NonNull final SearchResultList searchResults = new SearchResultList();
    @Nullable public PendingRunner runner;
    /**
     * Set to null by onSearchResult when the search ends; onSearchResult ignores results while it
     * is null.
     */
    @Nullable public TokenList searchList;
    /**
     * When this is null, onSearchResult ends the search after the chapter just reported instead of
     * moving on.
     */
    @Nullable public String keyword;

    // nested classes ---------------- ---------------- ---------------- ----------------

    public static class TokenList extends BooleanValueData {

        /**
         * View.generateViewId returns a fresh id each time, so a new list gets a token different
         * from earlier lists and results from an old run fail the token check.
         */
        public final int token;

        public TokenList(int size, TokenListener listener) {

            super(size);
            token = View.generateViewId();

        }

        // 所有旗標都不是 FALSE 才算完成
        public boolean isCompleted() {
            // Only an explicit FALSE flag makes the list incomplete; TRUE and null flags both
            // count as done, and an empty list is complete.
            boolean b = false;
            Iterator iterator = iterator();
            while (iterator.hasNext()) {
                if (Boolean.FALSE.equals(iterator.next())) {
                    b = true;
                    break;
                }
            }
            return ! b;
        }

    }

    /**
     * Holds one Runnable to post on the activity's UI thread; prvCheckRun posts it only when ready
     * is true and a runnable is set, and pending is not cleared afterwards.
     */
    public static class PendingRunner {

        public final @NonNull WeakReference<EpubAct> actRef;
        public @NonNull final WebView mWebView;
        public boolean ready = false;
        public @Nullable Runnable pending;

        public PendingRunner(@NonNull EpubAct epubAct, @NonNull WebView webView, int pagesHelper) {
            super();
            this.actRef = new WeakReference<>(epubAct);
            this.mWebView = webView;
        }
        public final void prvCheckRun() {
            String tag = AppContext.logTag;
            if (ready && pending != null) {
                EpubAct epubAct = actRef.get();
                if (epubAct != null) {
                    epubAct.runOnUiThread(pending);
                } else {
                    Log.e("Dana-E","prvCheckRun(): epubAct == null");
                }
            }
        }
        /**
         * The runnable is stored only when webView is the same instance the runner was built with;
         * otherwise pending stays unchanged and nothing runs.
         */
        public static void regRunnable2(PendingRunner thiz,
                                 String script, WebView webView, Runnable runnable) {
            String tag = AppContext.logTag;
            if (thiz.mWebView == webView) {
                thiz.pending = runnable;
                thiz.prvCheckRun();
            } else {
                Log.e("Dana-E","regRunnable(): mWebView != webView");
            }

        }

    }

    // static ---------------- ---------------- ---------------- ----------------

    public static int getPageMargin2() {
        // Falls back to 0 when no AppContext instance exists; otherwise the margin comes from
        // FontSizes.sizeFor.
        AppContext appContext = AppContext.instance;
        if (appContext == null) {
            Log.e("Dana-E","getPageMargin(): app == null");
            return 0;
        }
        return FontSizes.sizeFor(appContext);
    }

    /**
     * Searches one chapter: the chapter HTML is composed in the background, then loaded into the
     * activity's temporary web view with a SearchObserver that carries the chapter, keyword and
     * token.
     */
    public static class AsyncSearch extends AsyncTask {

        // fields ---------------- ---------------- ---------------- ----------------

        public @NonNull final WeakReference<ReaderManager> readerRef;
        public final int chapter;
        public @NonNull final String keyword;
        public final int token;

        // constructors ---------------- ---------------- ---------------- ----------------

        public AsyncSearch(ReaderManager readMgr,
                    int chapter, String keyword, int token, PageListener listener) {

            super();
            this.readerRef = new WeakReference<>(readMgr);
            this.chapter = chapter;
            this.keyword = keyword;
            this.token = token;

        }

        // AsyncTask methods ---------------- ---------------- ---------------- ----------------

        @Override
        public Object doInBackground(Object[] params) {

            // #1

            Object compResult;
            ReaderManager readMgr = readerRef.get();
            if (readMgr != null) {
                // Uses the same HTML composition as page counting, so the searched text matches
                // the counted layout.
                compResult = readMgr.reader.composeHtmlCont2(chapter, false, null);
            } else {
                Log.w("Dana-W","PrvAsyncSearch.doInBackground(): readMgr == null");
                compResult = null;
            }

            // #2

            return compResult;

        }

        @Override
        public void onPostExecute(Object result) {

            // #1

            EpubBook.HtmlContent htmlContAndViewportWh = (EpubBook.HtmlContent) result;

            // #2

            ReaderManager readMgr = readerRef.get();
            if (readMgr == null) {
                Log.w("Dana-W","PrvAsyncSearch.onPostExecute(): readMgr == null");
                return;
            }
            if (htmlContAndViewportWh == null) {
                Log.e("Dana-E","PrvAsyncSearch.onPostExecute(): htmlContAndViewportWh == null");
                return;
            }

            // #3

            webview: {
                // Without a temporary web view, this chapter is not loaded at all.
                UdnWebView wvSearch = readMgr.activity.tempWebView;
                if (wvSearch == null) {
                    Log.e("Dana-E","PrvAsyncSearch.onPostExecute(): wvSearch == null");
                    break webview;
                }
                // Keeps the search web view hidden while it loads the chapter.
                wvSearch.setVisibility(View.INVISIBLE);
                EpubBook r = readMgr.reader;
                SearchObserver observer = new SearchObserver(r, wvSearch, chapter, keyword, token);
                String u = r.composeBaseUrl2(chapter);
                wvSearch.loadDataWithBaseUrlEx2(observer, u, htmlContAndViewportWh.content);
            }

        }

    }

    // constructors ---------------- ---------------- ---------------- ----------------

    public ReaderManager(@NonNull EpubBook reader, @NonNull EpubAct epubAct) {

        this.reader = reader;
        this.activity = epubAct;

    }

    // public, bridge methods ---------------- ---------------- ---------------- ----------------

    @Nullable public RecordInfo getPageAnc(@NonNull UdnWebView wv) {

        // Any exception from the JavaScript bridge is caught and logged, and the method returns
        // null.
        try {

        // #1 getJsInterface

        if (wv.getJsInterface() == null) {
            Log.e("Dana-E","ReaderManager.getPageAnc(): webView.getJsInterface() == null");
            return null;
        }

        // #2

        Integer chapter = wv.getChapter();
        if (chapter == null) {
            Log.e("Dana-E","ReaderManager.getPageAnc(): chapter == null");
            return null;
        }

        // #3

        RecordInfo result;
        result = wv.getJsInterface().requestPageAnc();
        if (result == null) {
            Log.e("Dana-E","ReaderManager.getPageAnc(): pageAnc == null");
            return null;
        }

        // #4

        result.kind = chapter;

        // #5

        result.score = reader.getPageRatio(new FloatPair(chapter, wv.getCurPage(), 0));

        // The returned record carries the chapter in kind and, in score, the value getPageRatio
        // gives for the chapter, the web view's current page and 0.
        return result;

        } catch (Exception e) {
            Log.e("Dana-E","ReaderManager.getPageAnc(): e = " + e);
        }

        return null;

    }

    // public ---------------- ---------------- ---------------- ----------------

    @WorkerThread
    public void onCalPage2(final int position, final int pages, final int token) {
        // Null means there is no active counting run, so the result is dropped.
        if (calPageList == null) {
            return;
        }
        // A result from an earlier run carries an old token and must not touch the current flags
        // or page counts.
        if (calPageList.token != token) {
            Log.w("Dana-W","onCalPage(): mChkCalPageList.getToken() != token");
            Log.w("Dana-W","onCalPage(): mChkCalPageList.getToken() = " + calPageList.token);
            Log.w("Dana-W","onCalPage(): token = " + token);
            return;
        }

        // The flag is set before decideNextChapter runs; that method checks item pages, not these
        // flags.
        this.calPageList.setAt(position, Boolean.TRUE);
        ItemRefList itemRefList = reader.getItemRefList();
        ItemRef itemRef = itemRefList.getItemRef(position);
        if (itemRef != null) {
            itemRef.setPages(pages);
        } else {
            Log.e("Dana-E","setChapterPages(): itemRef == null");
        }

        // #2

        final Integer next = AsyncCalPage.decideNextChapter(reader);
        // AsyncTask must be created and executed on the main thread, so the next task is posted
        // there with the same token to keep it in this run.
        if (next != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AsyncCalPage(ReaderManager.this, next, token).executeOnExecutor(AppContext.defaultExecutor, new Integer[0]);
                }
            });
            return;
        }

        // #3

        if (! calPageList.isCompleted()) {
            Log.e("Dana-E","onCalPage(): !mChkCalPageList.isCompleted()");
        }
        // Cleared before saving, so any later callback for this token returns at the null check.
        calPageList = null;
        ArrayList<Integer> pageCountList = new ArrayList<>();
        for (ItemRef ir: itemRefList) {
            int item = ir.pages;
            // Integer.MIN_VALUE marks an unset count and is saved as 0; counts 5, unset, 9 become
            // 5, 0, 9.
            if (item == Integer.MIN_VALUE) {
                Log.e("Dana-E","prvGetPages(): mPages == PAGES_NOT_SET");
                item = 0;
            }
            pageCountList.add(item);
        }

        // 將各章頁數連同版面設定存入偏好設定
        AppContext ctx = activity.app;
        LayoutSettings.PageValueList pageValueList = new LayoutSettings.PageValueList();
        int orientation = ctx.getResources().getConfiguration().orientation;
        String dir = ctx.isEpubScrollHorizontal() ? "hor" : "vert";
        int textSize = ctx.getEpubTextSize();
        int padding = ctx.getEpubPadding();
        pageValueList.addAll(pageCountList);
        try {
            // The key depends on the account and the book; the layout is stored with the counts,
            // so a reader can tell whether they still apply. The stored value looks like
            // {"screenOrientation":1,"dir":"vert","textSize":18,"padding":10,"pageList":[12,0,7]}.
            String prefKey = AppContext.composePrefKey(reader.settings, reader.epubFile);
            JSONObject object = new JSONObject();
            object.put("screenOrientation", orientation);
            object.put("dir", dir);
            object.put("textSize", textSize);
            object.put("padding", padding);
            JSONArray array = new JSONArray();
            for (Object value : pageValueList) {
                array.put(value);
            }
            object.put("pageList", array);
            ctx.saveString(prefKey, object.toString());
        } catch (JSONException e) {
            Log.e("Dana-E","JsonEpubPages.toPref(): e = " + e);
        }
        // The total is read after this run's setPages calls, and the restore task runs on the UI
        // thread.
        int totalPages = reader.getItemRefList().getTotalPages();
        activity.runOnUiThread(new ChapterRestoreTask(activity, totalPages));

    }                                                           // onCalPage

    /**
     * position is the chapter index; each map in container is one match with an integer "x" offset
     * and a "snippet".
     */
    public void onSearchResult(int position, @NonNull ArrayList<HashMap<String, Object>> container, int token) {

        if (searchList == null) {   // 會是 null, 在結束搜尋之時
            Log.e("Dana-E","ReaderManager.onSearchResult(): mChkSearchList == null");
            return;
        }
        if (searchList.token != token) {
            Log.i("Dana-I","ReaderManager.onSearchResult(): mChkSearchList.getToken() != token");
            Log.i("Dana-I","ReaderManager.onSearchResult(): mChkSearchList.getToken() = " + searchList.token);
            Log.i("Dana-I","ReaderManager.onSearchResult(): token = " + token);
            return;
        }

        // Marks this chapter as searched before its matches are added.
        searchList.setAt(position, Boolean.TRUE);

        // #1

        for (HashMap<String, Object> map : container) {
            Object x = map.get("x");
            // A match whose x is not an Integer is skipped; the other matches are still added.
            if (! (x instanceof Integer)) {
                Log.e("Dana-E","SearchResultList.update(): !(map.get(x) instanceof Integer), obj = " + x);
                continue;
            }
            int xValue = (Integer) x;
            // For a reflowed chapter the page is x divided by the inner window width, so x 2500
            // and width 1000 give page 2 (counted from 0). A fixed chapter, or a width of 0,
            // leaves page 0.
            int page = 0;
            if (! reader.navigation.isFixedChapter(position)) {
                int width = UdnWebView.reflowWinInnerWidth;
                if (width != 0) {
                    page = xValue / width;
                } else {
                    Log.e("Dana-E","SearchResultList.update(): UdnWebView.staticReflowWinInnerWidth() == 0");
                }
            }
            SearchResult result = new SearchResult();
            // startPosition holds the chapter index, endPosition the page inside it, and
            // matchBefore the chapter title.
            result.startPosition = position;
            result.endPosition = page;
            result.matchBefore = reader.getChapterTitle(position);
            Object snippet = map.get("snippet");
            if (snippet != null) {
                result.snippet = snippet.toString();
            } else {
                Log.w("Dana-W","SearchResultList.update(): map.get(snippet) == null");
            }
            searchResults.add(result);
        }

        // #2

        if (searchList.isCompleted() || keyword == null) {
            searchList = null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.removeTempWebView();
                }
            });
            // The panel is given the whole accumulated searchResults list, which is not cleared
            // here.
            SearchPanel panel = activity.popupCtl;
            panel.activity.runOnUiThread(new SearchResultsUpdater(panel, searchResults));
        } else {
            EpubAct a = activity;
            String k = keyword;
            // The same token is passed so the next chapter's result passes the token check; this
            // chain runs on the activity's executor.
            new AsyncSearch(this, position + 1, k, token, null).executeOnExecutor(a.getExecutor(), new Integer[0]);
        }
    }

}
