/*
 * Counts the pages of one spine chapter in an AsyncTask and chooses which uncounted chapter to
 * count next. For a fixed chapter, doInBackground reports one page straight to
 * ReaderManager.onCalPage2. For any other chapter it builds the chapter HTML off the UI thread,
 * and onPostExecute loads it into the activity's pagination web view with a PageCountObserver that
 * carries the chapter and token. The static priority list is shared by all tasks and locked on
 * itself, so callers can push chapters ahead of the default order that decideNextChapter uses. The
 * task holds ReaderManager only weakly and does nothing once the manager is gone.
 */
package com.galmebex.readlib.reader.epub;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.reader.epub.web_view_cont.FlUdnWebViewContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.reader2.PageCountObserver;
import epub.spine.ItemRef;
import epub.spine.ItemRefList;
import app.video.UdnWebView;

// ******** ******** ******** ******** ******** ******** ******** ********
//  背景計算章節頁數
// ******** ******** ******** ******** ******** ******** ******** ********

public class AsyncCalPage extends AsyncTask {

    // static fields ---------------- ---------------- ---------------- ----------------

    @NonNull
    public static final List<Integer> priorityList = new ArrayList<>();

    // fields ---------------- ---------------- ---------------- ----------------

    @NonNull
    public final WeakReference<ReaderManager> readerRef;
    /**
     * Spine index of the chapter to count; it is used both for lookups and as the flag position in
     * ReaderManager's counting list.
     */
    public final int chapter;
    /**
     * Token of the counting run; onCalPage2 drops any result whose token differs from the current
     * calPageList token.
     */
    public final int token;
    public final boolean inline;

    // constructors ---------------- ---------------- ---------------- ----------------

    public AsyncCalPage(@NonNull ReaderManager readMgr, int chapter, int token) {
        super();
        this.readerRef = new WeakReference<>(readMgr);
        this.chapter = chapter;
        this.token = token;
        // Fixed once at construction; a fixed chapter skips HTML rendering and is recorded as
        // exactly one page.
        this.inline = readMgr.reader.navigation.isFixedChapter(chapter);
    }

    // static methods ---------------- ---------------- ---------------- ----------------

    // 決定下一個要計算頁數的章節：先看登記的優先清單，再看畫面起訖章節及其前後，最後取第一個尚未計算的章節
    @Nullable
    public static Integer decideNextChapter(@NonNull EpubBook reader) {

        // Locked because regPriority adds to the list. Entries are not removed here, so a chapter
        // that is already counted is passed over because needsCalPage returns false, and the first
        // uncounted entry in insertion order wins.
        synchronized (priorityList) {
            for (Integer chapter: priorityList) {
                if (chapter != null) {
                    if (needsCalPage(reader, chapter)) {
                        return chapter;
                    }
                } else {
                    Log.e("Dana-E","AsyncCalPage.decideNextChapter(): chapter == null");
                }
            }
        }

        // Search order after the priority list: start chapter, end chapter (only if it differs
        // from start), the reading index after end, then the one before start. Example: chapters
        // 4–5 on screen and both counted, so 6 is tried, then 3.
        FlUdnWebViewContainer udnWebViewContainer = reader.act.currentContainer;
        Integer ai_next = null;
        Integer ai1 = udnWebViewContainer.getStartChapter();
        if (ai1 != null) {
            if (needsCalPage(reader, ai1)) {
                ai_next = ai1;
            }
        }
        Integer ai2 = null;
        if (ai_next == null) {
            ai2 = udnWebViewContainer.getEndChapter();
            if (ai2 != null) {
                if (! ai2.equals(ai1)) {
                    if (needsCalPage(reader, ai2)) {
                        ai_next = ai2;
                    }
                }
            }
        }
        if (ai_next == null) {
            // Reaching here means the end chapter was already fetched; nextReadingIndex may return
            // null, which skips this step.
            if (ai2 != null) {
                ai2 = reader.getItemRefList().nextReadingIndex(ai2);
            }
            if (ai2 != null) {
                if (needsCalPage(reader, ai2)) {
                    ai_next = ai2;
                }
            }
        }
        if (ai_next == null) {
            if (ai1 != null) {
                ai1 = reader.getItemRefList().previousReadingIndex(ai1);
            }
            if (ai1 != null) {
                if (needsCalPage(reader, ai1)) {
                    ai_next = ai1;
                }
            }
        }

        if (ai_next != null) {
            return ai_next;
        }

        // Last resort: the lowest spine index whose item has no pages. It stays null when every
        // chapter has pages, and onCalPage2 takes that as the end of the run.
        ItemRefList itemRefList = reader.getItemRefList();
        for (int ii=0; ii < itemRefList.size(); ++ ii) {
            ItemRef itemRef = itemRefList.get(ii);
            if (! itemRef.hasPages()) {
                ai_next = ii;
                break;
            }
        }

        return ai_next;

    }

    /**
     * An index with no item returns false, so it is never picked; otherwise the index needs
     * counting exactly when its item has no pages yet.
     */
    public static boolean needsCalPage(@NonNull EpubBook reader, int index) {

        ItemRef itemRef = reader.navigation.book.spine.itemRefs.getItemRef(index);
        if (itemRef == null) {
            Log.e("Dana-E","AsyncCalPage.prvNeedCalPage(): itemRef == null");
            return false;
        }

        return ! itemRef.hasPages();
    }

    /**
     * Null is rejected and a chapter already listed is ignored, so each chapter appears at most
     * once and earlier registrations keep higher priority.
     */
    public static void regPriority(@Nullable Integer chapter) {

        Log.i("Dana-I","************************************************");
        Log.i("Dana-I","AsyncCalPage.regPriority(): chapter = " + chapter);
        Log.i("Dana-I","************************************************");

        if (chapter == null) {
            Log.e("Dana-E","AsyncCalPage.regPriority(): chapter == null");
            return;
        }

        synchronized (priorityList) {
            try {
                if (priorityList.contains(chapter)) {
                    Log.i("Dana-I","AsyncCalPage.regPriority(): stPriorityList.contains(chapter)");
                    Log.i("Dana-I","AsyncCalPage.regPriority(): chapter = " + chapter);
                    return;
                }
                priorityList.add(chapter);
            } catch (Exception e) {
                Log.e("Dana-E","AsyncCalPage.regPriority(): e = " + e);
            }

        }
    }

    // AsyncTask methods  ---------------- ---------------- ---------------- ----------------

    @Override
    public Object doInBackground(Object[] params) {

        // #1

        ReaderManager readMgr = readerRef.get();
        // A fixed chapter is reported as one page from this worker thread, which matches
        // onCalPage2's WorkerThread annotation; onPostExecute then returns early because inline is
        // set.
        if (readMgr != null && inline) {
            readMgr.onCalPage2(chapter, 1, token);
            return null;
        }

        // #2

        Object compResult;
        if (readMgr != null) {
            // Chapter HTML is composed in the background; onPostExecute casts the result to
            // EpubBook.HtmlContent.
            compResult = readMgr.reader.composeHtmlCont2(chapter, false, null);
        } else {
            compResult = null;
        }

        // #3

        return compResult;

    }

    /**
     * Runs on the UI thread and only starts loading the page into the web view; no count is
     * produced here, and the chapter and token go to the PageCountObserver.
     */
    @Override
    public void onPostExecute(Object result) {

        // #1

        EpubBook.HtmlContent html = (EpubBook.HtmlContent) result;
        ReaderManager readMgr = readerRef.get();
        if (readMgr != null) {
        } else {
            return;
        }
        // Inline chapters were already reported in doInBackground.
        if (inline) {
            return;
        }

        // #2

        html: {

            // Each break leaves the labelled block without loading anything for this chapter.
            if (html == null) {
                Log.e("Dana-E","rvAsyncCalPage.onPostExecute(): htmlContAndViewportWh == null");
                break html;
            }

            EpubBook r = readMgr.reader;
            EpubAct a = r.act;
            UdnWebView wv = a.paginationWebView;
            if (wv == null) {
                Log.e("Dana-E","AsyncCalPage.onPostExecute(): wvPagination == null");
                break html;
            }
            PageCountObserver observer = new PageCountObserver(r, wv, chapter, token);
            String u = r.composeBaseUrl2(chapter);
            wv.loadDataWithBaseUrlEx2(observer, u, html.content);

        }

    }

}
