package com.galmebex.readlib.reader.epub;

import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.R;

import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.callback.JsInterface;
import app.library2.AuthTokenData;
import app.library2.ConfigBase;
import app.login.LoginPage;
import app.json2.Account;
import app.model.account.AccountInfo;
import app.model2.CacheHolder;
import app.model2.StringPair;
import app.reader2.LoadObserver;
import app.video.UdnWebView;
import reader.sync.SyncUtil;
import app.request.LendOutTask;
import app.request.LoginTask;
import app.request.ReturnBookTask;
import libserver.LibraryServer;
import shelf.view.DownloadManager;

/**
 * The borrowed EPUB as the shelf opens it: downloaded from its shelf row, its licence fetched and
 * decoded, opened in the EPUB reader with its chapters decrypted; pages, contents, settings, and
 * bookmarks, notes, highlights, the reading place and reading statistics sent to the server.
 * Robolectric's WebView runs no JavaScript: the tests read what the reader loads into it and
 * answer the page script's bridge calls themselves (runPageScripts, answerPageAnchors).
 */
@RunWith(RobolectricTestRunner.class)
public class EpubActTest {

    /** Picks citylib, logs reader01 in, borrows item 100101 and shows the shelf; returns the main screen. */
    static MainAct2b shelfWithBorrowedBook() throws Exception {
        LibraryServer.start();
        ShadowLog.stream = System.out;
        App app = (App) RuntimeEnvironment.getApplication();
        SelLibAct selLib = Robolectric.buildActivity(SelLibAct.class).setup().get();
        View row = waitForText(selLib, "城市公共圖書館");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = new Intent(app, MainAct2b.class).putExtras(shadowOf(selLib).getResultIntent());
        ActivityController<MainAct2b> ctl = Robolectric.buildActivity(MainAct2b.class, start).setup();
        MainAct2b main = ctl.get();
        final String[] done = {null};
        LoginTask.startLogin(main, "citylib", 1, "reader01", "pass1234", app.getUuid(), new LoginTask.LoginListener() {
            @Override public void onError(int code, @NonNull String message) { done[0] = message; }
            @Override public void onSuccess(@NonNull AuthTokenData result, @NonNull CacheHolder cookies) {
                StringPair token = (StringPair) cookies.defaults.get(0);
                app.addAccount(new AccountInfo(token.key, "reader01", null, token.value, true));
                app.saveAccounts();
                done[0] = "ok";
            }
        });
        waitFor(done);
        assertEquals("ok", done[0]);

        AccountInfo account = app.getAccount("citylib");
        done[0] = null;
        LendOutTask.sendLendOut(main, "citylib", account.account, "citylib", 100101, "B", "N", account.cookieValue,
                new LendOutTask.LendOutListener() {
                    @Override public void onError(int code, @NonNull String message) { done[0] = message; }
                    @Override public void onSuccess(@NonNull ConfigBase result) { done[0] = "ok"; }
                });
        waitFor(done);
        assertTrue(done[0], done[0].equals("ok") || done[0].equals("您已借閱此書")); // the server keeps its loans across the tests of a run
        ctl.newIntent(new Intent(app, MainAct2b.class).putExtra(MainAct2b.EXTRA_INIT_PARA, new LoginPage()));
        waitForText(main, "山海慢旅行");
        print("MainAct2b shelf", main);
        return main;
    }

    static void waitFor(Object[] done) throws InterruptedException {
        for (int i = 0; i < 200 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Taps the borrowed book's shelf row and picks the EPUB format; returns the row once downloaded. */
    static View downloadFromShelf(MainAct2b main) throws Exception {
        View row = waitForText(main, "山海慢旅行");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForText(main, "EPUB").performClick();
        for (int i = 0; i < 200 && !DownloadManager.downloads.isEmpty(); i++) idle();
        return row;
    }

    static ActivityController<EpubAct> readerCtl;

    static EpubAct openFromShelf(MainAct2b main) throws Exception {
        return openFromShelf(main, true);
    }

    /** Downloads the book if asked, then opens it with a tap on its row, as the shelf does. */
    static EpubAct openFromShelf(MainAct2b main, boolean download) throws Exception {
        View row = waitForText(main, "山海慢旅行");
        while (!row.isClickable()) row = (View) row.getParent();
        if (download) row = downloadFromShelf(main);
        row.performClick();
        Intent open = null;
        for (int i = 0; i < 200 && open == null; i++) {
            idle();
            open = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(open);
        assertEquals(EpubAct.class.getName(), open.getComponent().getClassName());
        readerCtl = Robolectric.buildActivity(EpubAct.class, open).setup();
        EpubAct epub = readerCtl.get();
        for (int i = 0; i < 40; i++) idle();
        return epub;
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    /** What the app loaded into a WebView: its base URL and the HTML. */
    static String loaded(WebView wv) {
        ShadowWebView.LoadDataWithBaseURL d = shadowOf(wv).getLastLoadDataWithBaseURL();
        return d == null ? "" : d.baseUrl + "\n" + d.data;
    }

    /** A fresh book opens at chapter 0; once another test of the run synced a later place, it opens there with chapter 0 before it. */
    @Test
    public void aBorrowedBookDownloadsAndOpensWithItsChaptersDecrypted() throws Exception {
        EpubAct epub = openFromShelf(shelfWithBorrowedBook());
        String page = loaded(epub.currentContainer.getWebView1());
        System.out.println("== EpubAct WebView: " + page.substring(0, Math.min(900, page.length())));
        assertTrue(page.startsWith("file://") && page.contains("/unpacks/100101/OEBPS/\n"));
        String first = page.contains("var TARGET_CHAPTER = 0;") ? page : loaded(epub.prevContainer.getWebView1());
        assertTrue(first.contains("<p id=\"p1\">走訪島嶼山海之間的十條慢行路線，記錄沿途風景與人情。</p>"));
        String onDisk = new String(Files.readAllBytes(Paths.get(page.substring(7, page.indexOf('\n')), "ch1.xhtml")), StandardCharsets.UTF_8);
        assertTrue(onDisk.trim().matches("[A-Za-z0-9+/=]+")); // the unpacked chapter stays encrypted
    }

    /**
     * Robolectric's WebView runs no JavaScript, so this answers the bridge calls that the reader's
     * page script (assets reader.js, js/epub_reflow.js) makes: onLoad/onJsFinished with the page's
     * LOAD_TOKEN, and onCalPage for calPages(chapter, dir, token), each chapter counted as 2 pages.
     */
    static final java.util.Set<String> answered = new java.util.HashSet<>();

    static void runPageScripts(EpubAct act) throws Exception {
        for (int round = 0; round < 40; round++) {
            idle();
            for (WebView wv : webViews(act.getWindow().getDecorView(), new ArrayList<>())) {
                ShadowWebView sw = shadowOf(wv);
                answerLoad(wv);
                String js = sw.getLastEvaluatedJavascript();
                Matcher c = Pattern.compile("calPages\\((\\d+), '\\w+', (\\d+)\\)").matcher(String.valueOf(js));
                if (c.matches() && answered.add(js)) {
                    ((JsInterface) sw.getJavascriptInterface("AndroidNew")).onCalPage(Integer.parseInt(c.group(1)), 2, Integer.parseInt(c.group(2)));
                }
            }
        }
    }

    /** The page script's onLoad and onJsFinished for what the WebView loaded last; returns its observer. */
    static LoadObserver answerLoad(WebView wv) {
        Matcher t = Pattern.compile("var LOAD_TOKEN = (\\d+);").matcher(loaded(wv));
        Object obs = shadowOf(wv).getJavascriptInterface("LoadEpubObserver");
        if (t.find() && obs instanceof LoadObserver && !((LoadObserver) obs).loaded) {
            ((LoadObserver) obs).onLoad(Integer.parseInt(t.group(1)));
            ((LoadObserver) obs).onJsFinished(Integer.parseInt(t.group(1)));
        }
        return (LoadObserver) obs;
    }

    static List<WebView> webViews(View v, List<WebView> found) {
        if (v instanceof WebView) found.add((WebView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    /** A right-to-left swipe over the page, as a finger turns it. */
    static void swipeLeft(EpubAct act, View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 200, 0));
        runPageScripts(act);
    }

    @Test
    public void pagesTurnIntoTheNextChapterAndTheContentsJumpBack() throws Exception {
        EpubAct epub = openFromShelf(shelfWithBorrowedBook());
        runPageScripts(epub);
        assertNotNull(epub.catalogCtl);
        swipeLeft(epub, epub.currentContainer.getWebView1());
        assertEquals(1, epub.currentContainer.getWebView1().curPage);
        swipeLeft(epub, epub.currentContainer.getWebView1());
        assertTrue(loaded(epub.currentContainer.getWebView1()).contains("var TARGET_CHAPTER = 1;"));
        print("EpubAct chapter 2", epub);

        epub.findViewById(R.id.ivCataBookmarkNote).performClick();
        runPageScripts(epub);
        print("EpubAct contents", epub);
        clickListRow(epub, waitForText(epub, "第一章 山海慢旅行"));
        assertTrue(loaded(epub.currentContainer.getWebView1()).contains("var TARGET_CHAPTER = 0;"));
    }

    /** Taps the row of the contents/marks list that holds the view, and runs the page it opens. */
    static void clickListRow(EpubAct epub, View inRow) throws Exception {
        ListView list = epub.findViewById(R.id.catalog_list);
        while (inRow.getParent() != list) inRow = (View) inRow.getParent();
        list.performItemClick(inRow, list.getPositionForView(inRow), 0);
        runPageScripts(epub);
    }

    /** Answers reqPageAnc() for the page script, from its own thread as a WebView's JS does: the page starts at p1. */
    static Thread answerPageAnchors(EpubAct act) {
        Thread js = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                JsInterface bridge = act.currentContainer.getWebView1().getJsInterface();
                if (bridge != null && bridge.pageAncProc != null) bridge.onGetPageAnc("p1", 0, "走訪島嶼山海之間");
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            }
        });
        js.start();
        return js;
    }

    /** The server's records of one kind for the book, once the reader's upload thread has sent one. */
    static Account synced(App app, String type) throws Exception {
        Account found = null;
        for (int i = 0; i < 100 && (found == null || found.dataList.isEmpty()); i++) {
            idle();
            found = SyncUtil.callSelectApi(app, app.getAccount("citylib"), 100101, 0, type);
        }
        return found;
    }

    /** Leaves the reader (its onPause saves and uploads) and returns the server's records of one kind. */
    static Account leaveAndFetch(EpubAct epub, String type) throws Exception {
        Thread anchors = answerPageAnchors(epub);
        readerCtl.pause();
        anchors.interrupt();
        Account found = synced((App) epub.getApplication(), type);
        System.out.println("== server records of type " + type + ": " + found.dataList);
        return found;
    }

    @Test
    public void aBookmarkIsSyncedAndTheBookReopensAtTheSyncedPlace() throws Exception {
        MainAct2b main = shelfWithBorrowedBook();
        EpubAct epub = openFromShelf(main);
        runPageScripts(epub);
        swipeLeft(epub, epub.currentContainer.getWebView1());
        swipeLeft(epub, epub.currentContainer.getWebView1());
        Thread js = answerPageAnchors(epub);
        epub.findViewById(R.id.ivBookmark).performClick();
        readerCtl.pause();
        js.interrupt();
        App app = (App) epub.getApplication();
        AccountInfo account = app.getAccount("citylib");
        Account marks = synced(app, "b");
        System.out.println("== server bookmarks: " + marks.dataList);
        assertEquals(1, marks.dataList.size());
        Account progress = SyncUtil.callSelectApi(app, account, 100101, 0, "s");
        System.out.println("== server progress: " + progress.dataList);
        assertTrue(progress.dataList.toString().contains(", p1, 1_sep_"));

        readerCtl.stop().destroy();
        EpubAct again = openFromShelf(main, false);
        runPageScripts(again);
        assertTrue(loaded(again.currentContainer.getWebView1()).contains("var TARGET_CHAPTER = 1;"));
    }

    @Test
    public void readingStatisticsArePostedWhenTheReaderIsLeft() throws Exception {
        EpubAct epub = openFromShelf(shelfWithBorrowedBook());
        runPageScripts(epub);
        swipeLeft(epub, epub.currentContainer.getWebView1());
        Thread.sleep(3100); // a page counts as read after 3 s on it
        swipeLeft(epub, epub.currentContainer.getWebView1());
        int posted = LibraryServer.start().readStats().size();
        Thread js = answerPageAnchors(epub);
        readerCtl.pause();
        js.interrupt();
        List<Map<String, String>> stats = LibraryServer.start().readStats();
        for (int i = 0; i < 100 && stats.size() == posted; i++) {
            idle();
            stats = LibraryServer.start().readStats();
        }
        System.out.println("== server reading statistics: " + stats);
        assertEquals(posted + 1, stats.size());
        assertEquals("100101", stats.get(stats.size() - 1).get("itemsId"));
        assertTrue(Integer.parseInt(stats.get(stats.size() - 1).get("readingPage")) > 0);
    }

    static String body(WebView wv) {
        Matcher m = Pattern.compile("<body[^>]*>").matcher(loaded(wv));
        return m.find() ? m.group() : "";
    }

    @Test
    public void aBiggerFontAndTheNightThemeApplyToThePage() throws Exception {
        EpubAct epub = openFromShelf(shelfWithBorrowedBook());
        runPageScripts(epub);
        String before = body(epub.currentContainer.getWebView1());
        epub.findViewById(R.id.ivSetting).performClick();
        runPageScripts(epub);
        epub.findViewById(R.id.epub_setting_ib_font_big).performClick();
        runPageScripts(epub);
        String bigger = body(epub.currentContainer.getWebView1());
        epub.findViewById(R.id.rlNight).performClick();
        runPageScripts(epub);
        String night = body(epub.currentContainer.getWebView1());
        System.out.println("== page body: " + before + " -> " + bigger + " -> " + night);
        assertEquals("<body>", before);
        assertEquals("<body style=\"font-size:1.0625em\">", bigger);
        assertEquals("<body class=\"night_mode\" style=\"font-size:1.0625em\">", night);
    }

    @Test
    public void aNoteOnASelectionIsSyncedToTheServer() throws Exception {
        EpubAct epub = openFromShelf(shelfWithBorrowedBook());
        runPageScripts(epub);
        noteOnSelection(epub, "想走第三條路線");
        Account notes = leaveAndFetch(epub, "n");
        assertEquals(1, notes.dataList.size());
        assertTrue(notes.dataList.toString().contains("想走第三條路線"));
    }

    /** Selects 十條慢行路線 of p1 on the page shown, picks Note in the selection menu and saves the note's text. */
    static void noteOnSelection(EpubAct epub, String text) throws Exception {
        UdnWebView page = epub.currentContainer.getWebView1();
        JsInterface bridge = page.getJsInterface();
        // The page script's answers to get_sel_text.js and selToNote(0): the words 十條慢行路線 of p1 are selected.
        Thread js = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                if (UdnWebView.selTextLatch != null) bridge.onGetSelText("十條慢行路線");
                if (bridge.noteProc != null) bridge.onGetNoteInfo(0, "p1", 9, 15, "十條慢行路線");
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            }
        });
        js.start();
        ActionMode mode = page.startActionMode(null, ActionMode.TYPE_FLOATING);
        page.new SelectionCallback2().onActionItemClicked(mode, mode.getMenu().findItem(R.id.epub_note));
        runPageScripts(epub);
        View editor = epub.findViewById(R.id.epub_note_block);
        ((EditText) editor.findViewById(R.id.etNote)).setText(text);
        editor.findViewById(R.id.ivOk).performClick();
        js.interrupt();
    }

    /** The licence is fetched when the book opens: once the loan is returned the server refuses it and the reader stays shut. */
    @Test
    public void aReturnedBookIsNotOpened() throws Exception {
        MainAct2b main = shelfWithBorrowedBook();
        View row = downloadFromShelf(main);
        AccountInfo account = main.app.getAccount("citylib");
        final String[] done = {null};
        ReturnBookTask.returnBook(main, "citylib", account.account, 100101, "B", account.cookieValue, new ReturnBookTask.ReturnListener() {
            @Override public void onSuccess(@NonNull ConfigBase base) { done[0] = "ok"; }
            @Override public void onError(int code, @NonNull String message) { done[0] = message; }
        });
        waitFor(done);
        assertEquals("ok", done[0]);
        row.performClick();
        waitForText(main, "The book could not be opened");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aHighlightOnASelectionIsSyncedToTheServer() throws Exception {
        EpubAct epub = openFromShelf(shelfWithBorrowedBook());
        runPageScripts(epub);
        UdnWebView page = epub.currentContainer.getWebView1();
        ActionMode mode = page.startActionMode(null, ActionMode.TYPE_FLOATING);
        page.new SelectionCallback2().onActionItemClicked(mode, mode.getMenu().findItem(R.id.epub_highlighter));
        idle();
        // What selToMark('light') of EpubJSFunction.js does with 十條慢行路線 of p1 selected.
        assertEquals("selToMark('light');", shadowOf(page).getLastEvaluatedJavascript());
        JsInterface bridge = page.getJsInterface();
        bridge.completeTempSyncMark(0, "light", bridge.reqTempSyncMarkLocalId("light"), "p1", 9, 15, "十條慢行路線");
        Account lights = leaveAndFetch(epub, "p");
        assertEquals(1, lights.dataList.size());
        assertTrue(lights.dataList.toString().contains("p1, 0_sep_-1_sep_9_sep_15_sep_"));
    }
}
