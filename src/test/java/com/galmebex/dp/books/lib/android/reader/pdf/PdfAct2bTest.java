package com.galmebex.dp.books.lib.android.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.main.FirstRunTest;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.google.android.youtube.player.YouTubePlayerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apitest.TestInput;
import app.api2.ApiPara;
import app.library2.LibraryData;
import app.model.account.AccountInfo;
import app.request.AsyncHttpGetUserData;
import app.shelf.EpubShelfBook;
import app.media.view.AbsPdfActivity;
import app.util3.AppContext;
import app.video.OverlayVideoView;
import download.AsyncDownloadBookNew;
import download.BookFiles;
import download.BookSession;
import libserver.LibraryServer;

/**
 * The PDF format of a borrowed book (citylib 200101), downloaded and opened as the shelf opens
 * it: MainAct2b decodes it with its licence and starts the PDF reader.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfAct2bTest {

    static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    static boolean logged(String text) {
        return ShadowLog.getLogsForTag("Dana-D").stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Logs in and borrows the test book with the API test screen's buttons; returns the loan's shelf book. */
    static EpubShelfBook borrow(TestApiAct2b api) throws Exception {
        api.findViewById(R.id.tvLogin).performClick();
        waitFor("logged in", () -> api.app.isLoggedIn(TestInput.LIB_UID));
        api.findViewById(R.id.tvLendOut).performClick();
        waitFor("lent out", () -> logged("jsonLendOut = "));
        LibraryData[] data = new LibraryData[1];
        AsyncHttpGetUserData.start(api, TestInput.withAccount(api, new ApiPara()), false, new AsyncHttpGetUserData.Callback() {
            @Override public void onSuccess(@NonNull LibraryData ret) { data[0] = ret; }
            @Override public void onError(int status, @NonNull String errMsg) { fail(errMsg); }
        }, null);
        waitFor("user data", () -> data[0] != null);
        LibraryData.LendEntry entry = (LibraryData.LendEntry) data[0].lends.get(0);
        return new EpubShelfBook((LibraryData.LendBook) entry.books.get(0), entry.uid, "城市公共圖書館");
    }

    static void tap(AbsPdfActivity pdf, float x, float y) {
        long t = SystemClock.uptimeMillis();
        pdf.pdfView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pdf.pdfView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void borrowedPdfOpensWithPagesAndOutline() throws Exception {
        LibraryServer.start();
        TestApiAct2b api = Robolectric.buildActivity(TestApiAct2b.class).setup().get();
        EpubShelfBook shelfBook = borrow(api);
        App app = (App) api.getApplication();
        AccountInfo account = app.getAccount(TestInput.LIB_UID);
        AsyncDownloadBookNew download = new AsyncDownloadBookNew(new BookSession(app, account, shelfBook.udfFile), null);
        download.execute();
        assertEquals(1, download.get(30, TimeUnit.SECONDS).result);

        MainAct2b main = Robolectric.buildActivity(MainAct2b.class).setup().get();
        main.openBook2(shelfBook);
        Intent[] open = new Intent[1];
        waitFor("reader started", () -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && PdfAct2b.class.getName().equals(next.getComponent().getClassName())) open[0] = next;
            return open[0] != null;
        });
        ActivityController<PdfAct2b> reader = Robolectric.buildActivity(PdfAct2b.class, open[0]).setup();
        PdfAct2b pdf = reader.get();
        assertFalse(BookFiles.getMagicFile(app).exists());
        TextView label = pdf.findViewById(R.id.tvPageNoWithSeekBar);
        assertEquals("1 / 2", label.getText().toString());
        assertEquals(2, pdf.catalogView.outlineItems.size());
        assertEquals("Chapter 1", pdf.categoryText.getText().toString());

        // A bookmark set on page 1, removed and set again.
        ImageView ivBookmark = pdf.findViewById(R.id.ivBookmark);
        ivBookmark.performClick();
        ivBookmark.performClick();
        ivBookmark.performClick();

        // No "左翻" in the PDF's Keywords: the book reads right to left, so its page bar is mirrored
        // and the left edge turns forward.
        assertEquals(View.LAYOUT_DIRECTION_RTL, pdf.pageSeekBar.getLayoutDirection());
        tap(pdf, AppContext.screenWidth * 0.1f, AppContext.screenHeight / 2f);
        assertEquals("2 / 2", label.getText().toString());
        assertEquals("Chapter 2", pdf.categoryText.getText().toString());
        assertEquals(1, pdf.pageSeekBar.getProgress());
        tap(pdf, AppContext.screenWidth * 0.5f, AppContext.screenHeight / 2f);
        FirstRunTest.print("PdfAct2b", pdf);
        assertTrue(pdf.titleBar.isShown());
        assertEquals("山海慢旅行", pdf.titleText.getText().toString());

        // A note on the last page, written from the more menu.
        pdf.findViewById(R.id.ivMore).performClick();
        pdf.moreMenu.getContentView().findViewById(R.id.pop_btn_note).performClick();
        pdf.noteBlockView.noteInput.setText("看海的路線");
        pdf.noteBlockView.view.findViewById(R.id.ivOk).performClick();

        // The contents tab of the catalog lists the outline; its first entry goes back to page 1.
        pdf.findViewById(R.id.ivCataBookmarkNote).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FirstRunTest.print("PdfAct2b catalog", pdf);
        ListView toc = pdf.findViewById(R.id.catalog_list);
        assertTrue(FirstRunTest.shows(toc, "Chapter 1"));
        toc.performItemClick(toc.getAdapter().getView(0, null, toc), 0, 0);
        assertEquals("1 / 2", label.getText().toString());
        assertEquals(R.drawable.icon_bookmark_on, shadowOf(ivBookmark.getDrawable()).getCreatedFromResId());
        assertFalse(pdf.catalogView.view.isShown());

        // The notes tab lists the note; its row opens the note's own page.
        pdf.findViewById(R.id.ivCataBookmarkNote).performClick();
        pdf.findViewById(R.id.catalog_btn_note).performClick();
        FirstRunTest.waitForText(pdf, "第 2 頁 - 看海的路線");
        toc.performItemClick(toc.getChildAt(0), 0, 0);
        assertEquals("2 / 2", label.getText().toString());

        // The book has a media pack: the reader offers it, downloads it and lists its widget.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("media pack loaded", () -> pdf.mediaController.profile != null && !pdf.mediaController.downloading);
        pdf.findViewById(R.id.ivMultiMediaList).performClick();
        pdf.findViewById(R.id.media_btn_active).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FirstRunTest.print("PdfAct2b media", pdf);
        assertTrue(FirstRunTest.shows(pdf.findViewById(R.id.media_list), "山海慢旅行"));

        // Playing the video from the list places the page's media over it: the app's video view, the
        // widget page, and the YouTube view, whose service is missing here: the reader says so.
        pdf.findViewById(R.id.media_btn_video).performClick();
        ListView list = pdf.findViewById(R.id.media_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FirstRunTest.waitForText(pdf, pdf.getString(R.string.system_error_try_later));
        ViewGroup media = pdf.findViewById(R.id.rlMedia);
        List<Class<?>> kinds = new ArrayList<>();
        for (int i = 0; i < media.getChildCount(); i++) kinds.add(media.getChildAt(i).getClass());
        assertTrue(kinds.toString(), kinds.contains(OverlayVideoView.class) && kinds.contains(WebView.class) && kinds.contains(YouTubePlayerView.class));
        assertEquals(media.getChildAt(kinds.indexOf(OverlayVideoView.class)), pdf.mediaController.currentVideoView);

        // Turning the device hands the change to the reader, which keeps its pages.
        RuntimeEnvironment.setQualifiers("+land");
        reader.configurationChange();
        label = reader.get().findViewById(R.id.tvPageNoWithSeekBar);
        assertEquals("2 / 2", label.getText().toString());
    }
}
