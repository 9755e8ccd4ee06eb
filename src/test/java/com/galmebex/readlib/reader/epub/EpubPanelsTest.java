/*
 * Tests of the EPUB reader's panels: search, the notes and bookmarks lists, note export,
 * dictionary and Wikipedia lookup, and the layout settings. They reuse EpubActTest's static
 * helpers and its shared state, the readerCtl controller and the answered set, which persist
 * across the tests of a run. Each test borrows and opens the book through the shelf, then calls
 * runPageScripts so the page counts as loaded before any panel is used. Where the page script
 * would reply through the bridge, the tests reply themselves, from helper threads or through
 * answerSearch.
 */
package com.galmebex.readlib.reader.epub;

import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static com.galmebex.readlib.reader.epub.EpubActTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;

import com.galmebex.dp.books.lib.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.callback.JsInterface;
import app.json2.Account;
import com.galmebex.dp.books.lib.android.app.App;
import app.reader2.LoadObserver;
import app.video.UdnWebView;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;
import libserver.LibraryServer;

/**
 * The reader's panels over the borrowed EPUB: search in the book, and the list of the book's marks.
 * As in EpubActTest, the tests answer the page script's bridge calls themselves (answerSearch).
 */
@RunWith(RobolectricTestRunner.class)
public class EpubPanelsTest {

    /**
     * Runs before each test, so the notes and bookmarks the server returns are only the ones the
     * test itself makes.
     */
    @Before
    public void freshServer() {
        LibraryServer.start();
        LibraryServer.reset();
    }

    /** What searchText(chapter, keyword, token) of EpubSearchFunc.js reports for the search WebView's chapter: one hit per chapter holding the word. */
    static void answerSearch(EpubAct act) throws Exception {
        // Holds the last searchText call answered, so each call gets one reply across all 60
        // rounds.
        String done = null;
        for (int round = 0; round < 60; round++) {
            idle();
            // The search runs in the reader's separate tempWebView, which is null until the reader
            // creates it; until then a round only idles.
            UdnWebView wv = act.tempWebView;
            if (wv == null) continue;
            ShadowWebView sw = shadowOf(wv);
            String page = loaded(wv);
            // The reply is held back until answerLoad has marked the page loaded, as the real
            // script can only search a loaded chapter.
            LoadObserver obs = answerLoad(wv);
            String js = sw.getLastEvaluatedJavascript();
            // Groups are chapter, keyword and token; for example searchText(1, '晨光出版', 7); gives
            // chapter 1, keyword 晨光出版 and token 7.
            Matcher c = Pattern.compile("searchText\\((\\d+), '(.*)', (\\d+)\\);").matcher(String.valueOf(js));
            if (c.matches() && !js.equals(done) && obs.loaded) {
                done = js;
                // Drops script blocks first, then every tag, leaving the chapter's plain text to
                // search.
                String text = page.replaceAll("(?s)<script.*?</script>|<[^>]*>", "");
                int at = text.indexOf(c.group(2));
                // The snippet keeps up to 10 characters either side of the hit, trimmed. A
                // 4-character word found at index 5 takes characters 0 to 18. A word that is
                // absent gives the empty list "[]".
                String hits = at < 0 ? "[]" : "[{\"x\":0,\"y\":0,\"snippet\":\"" + text.substring(Math.max(0, at - 10), at + c.group(2).length() + 10).trim() + "\"}]";
                ((JsInterface) sw.getJavascriptInterface("AndroidNew")).onSearchResult(Integer.parseInt(c.group(1)), hits, Integer.parseInt(c.group(3)));
            }
        }
    }

    @Test
    public void aWordOfTheBookIsFoundAndItsHitOpensItsChapter() throws Exception {
        EpubAct epub = openFromShelf(shelfWithBorrowedBook());
        runPageScripts(epub);
        epub.findViewById(R.id.ivSearch).performClick();
        SearchView search = epub.findViewById(R.id.searchview);
        // Passing true submits the query, which starts the search in the temporary WebView.
        search.setQuery("晨光出版", true);
        answerSearch(epub);
        print("EpubAct search", epub);
        View hit = waitForText(epub, "慢旅行，林山海 著，晨光出版 出版（2024-0");
        ListView list = epub.findViewById(R.id.search_list);
        // The word appears in only one chapter, and answerSearch gives one hit per chapter, so the
        // list holds one row.
        assertEquals(1, list.getAdapter().getCount());
        while (hit.getParent() != list) hit = (View) hit.getParent();
        list.performItemClick(hit, list.getPositionForView(hit), 0);
        runPageScripts(epub);
        assertTrue(loaded(epub.currentContainer.getWebView1()).contains("var TARGET_CHAPTER = 1;"));
        // Choosing a hit also closes the search panel.
        assertEquals(View.GONE, epub.findViewById(R.id.epub_block_search).getVisibility());

        // A later search that finds nothing leaves no rows of the earlier one.
        epub.findViewById(R.id.ivSearch).performClick();
        // The same list view is reused, so a count of 0 shows that the new search cleared the
        // earlier rows.
        search.setQuery("沒有這個詞", true);
        answerSearch(epub);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theMarksListOpensANoteAndDeletesIt() throws Exception {
        EpubAct epub = openFromShelf(shelfWithBorrowedBook());
        runPageScripts(epub);
        noteOnSelection(epub, "想走第三條路線");
        // leaveAndFetch pauses the reader, so it is resumed before more pages are turned.
        assertEquals(1, leaveAndFetch(epub, "n").dataList.size());
        readerCtl.resume();
        swipeLeft(epub, epub.currentContainer.getWebView1());
        // Each chapter counts as 2 pages, so two swipes reach chapter 1, where the bookmark is
        // placed.
        swipeLeft(epub, epub.currentContainer.getWebView1());
        assertTrue(loaded(epub.currentContainer.getWebView1()).contains("var TARGET_CHAPTER = 1;"));
        // Placing a bookmark needs the page's anchor, which the helper thread supplies until it is
        // interrupted.
        Thread anchors = answerPageAnchors(epub);
        epub.findViewById(R.id.ivBookmark).performClick();
        anchors.interrupt();

        epub.findViewById(R.id.ivCataBookmarkNote).performClick();
        epub.findViewById(R.id.catalog_btn_note).performClick();
        print("EpubAct notes", epub);
        clickListRow(epub, waitForText(epub, "想走第三條路線"));
        // The note was made on p1 of chapter 0, so opening it jumps back there and shows the note
        // editor.
        assertTrue(loaded(epub.currentContainer.getWebView1()).contains("var TARGET_CHAPTER = 0;"));
        assertEquals(View.VISIBLE, epub.findViewById(R.id.epub_note_block).getVisibility());

        epub.findViewById(R.id.ivCataBookmarkNote).performClick();
        epub.findViewById(R.id.catalog_btn_tag).performClick();
        print("EpubAct bookmarks", epub);
        ListView list = epub.findViewById(R.id.catalog_list);
        assertEquals(1, list.getAdapter().getCount());
        // The single bookmark row is child 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        runPageScripts(epub);
        assertTrue(loaded(epub.currentContainer.getWebView1()).contains("var TARGET_CHAPTER = 1;"));

        epub.findViewById(R.id.ivCataBookmarkNote).performClick();
        epub.findViewById(R.id.catalog_btn_note).performClick();
        View row = waitForText(epub, "想走第三條路線");
        while (row.getParent() != list) row = (View) row.getParent();
        // A long press returns true and opens a confirm dialog; its positive button deletes the
        // note.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        print("EpubAct notes after delete", epub);
        assertEquals(0, list.getAdapter().getCount());
        Account notes = leaveAndFetch(epub, "n");
        // A deleted note stays on the server as a disabled entry, so this polls until the upload
        // shows it disabled.
        for (int i = 0; i < 100 && !((Account.Entry) notes.dataList.get(0)).isDisabled(); i++) notes = synced((App) epub.getApplication(), "n");
        assertTrue(((Account.Entry) notes.dataList.get(0)).isDisabled());
    }

    @Test
    public void theNotesAreExportedByEmail() throws Exception {
        EpubAct epub = openFromShelf(shelfWithBorrowedBook());
        runPageScripts(epub);
        noteOnSelection(epub, "想走第三條路線");
        epub.findViewById(R.id.ivCataBookmarkNote).performClick();
        epub.findViewById(R.id.catalog_btn_note).performClick();
        // The export hands the notes to a mail app: ACTION_SENDTO with a bare mailto:, the book
        // title as subject and the note text as body.
        epub.findViewById(R.id.catalog_btn_output).performClick();
        Intent mail = shadowOf(epub).getNextStartedActivity();
        System.out.println("== e-mail: " + mail.getStringExtra(Intent.EXTRA_SUBJECT) + " / " + mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("書名：山海慢旅行", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("想走第三條路線"));
    }

    /** The moedict and Wikipedia pages are outside services: the test checks what the reader asks of them. */
    @Test
    public void theDictionaryAndWikipediaLookUpTheSelectedWord() throws Exception {
        EpubAct epub = openFromShelf(shelfWithBorrowedBook());
        runPageScripts(epub);
        UdnWebView page = epub.currentContainer.getWebView1();
        JsInterface bridge = page.getJsInterface();
        // Stands in for get_sel_text.js, which answers whenever the reader waits on selTextLatch.
        Thread js = new Thread(() -> { // get_sel_text.js with 慢行 of p1 selected
            while (!Thread.currentThread().isInterrupted()) {
                if (UdnWebView.selTextLatch != null) bridge.onGetSelText("慢行");
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            }
        });
        js.start();
        ActionMode mode = page.startActionMode(null, ActionMode.TYPE_FLOATING);
        page.new SelectionCallback2().onActionItemClicked(mode, mode.getMenu().findItem(R.id.epub_dict));
        idle();
        print("EpubAct dictionary", epub);
        assertEquals(View.VISIBLE, epub.dictionaryBlock.getVisibility());
        // The dictionary panel opens with the selected word already in its search field.
        assertEquals("慢行", epub.dictionaryCtl.keyInput.getText().toString());

        mode = page.startActionMode(null, ActionMode.TYPE_FLOATING);
        page.new SelectionCallback2().onActionItemClicked(mode, mode.getMenu().findItem(R.id.epub_wiki));
        js.interrupt();
        Intent browser = shadowOf(epub).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The selected word is percent-encoded in UTF-8 into the search parameter of the page the
        // in-app browser opens.
        assertEquals("https://zh.m.wikipedia.org/w/index.php?search=%E6%85%A2%E8%A1%8C", browser.getStringExtra("url"));
    }

    @Test
    public void wideMarginsScrollingDownAndBrightnessApplyToTheReader() throws Exception {
        EpubAct epub = openFromShelf(shelfWithBorrowedBook());
        runPageScripts(epub);
        // The default margin setting writes 34.0 into the page; the padding3 button changes it to
        // 35.0.
        assertTrue(loaded(epub.currentContainer.getWebView1()).contains("var PADDING_NOTE_GROUP = 34.0;"));
        epub.findViewById(R.id.ivSetting).performClick();
        runPageScripts(epub);
        epub.findViewById(R.id.epub_setting_ib_padding3).performClick();
        runPageScripts(epub);
        assertTrue(loaded(epub.currentContainer.getWebView1()).contains("var PADDING_NOTE_GROUP = 35.0;"));
        ((SeekBar) epub.findViewById(R.id.epub_setting_light_sb)).setProgress(30);
        // Brightness follows the seek bar straight away: progress 30 gives 0.3.
        assertEquals(0.3f, epub.getWindow().getAttributes().screenBrightness, 0.001f);
        epub.findViewById(R.id.btn_reader_scroll_vertical).performClick();
        epub.findViewById(R.id.epub_setting_block).performClick(); // closing the panel counts the pages again
        runPageScripts(epub);
        // answered collects every distinct calPages call that has been answered; one with the
        // 'vertical' direction shows the pages were counted again for vertical scrolling.
        assertTrue(answered.toString(), answered.stream().anyMatch(js -> js.contains("'vertical'")));
    }
}
