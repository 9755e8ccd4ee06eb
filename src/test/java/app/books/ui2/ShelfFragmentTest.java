/*
 * Robolectric tests that log in, borrow through BookDtlLoanTest's helpers and open the shelf on
 * MainAct2b, then drive the book menu by long-pressing a row. Asynchronous results are awaited by
 * calling idle up to 200 times until the view changes, then asserted, so a result that never
 * arrives fails the assertion instead of hanging. The library server is reset around each test,
 * because several tests borrow the same book.
 */
package app.books.ui2;

import static com.galmebex.dp.books.lib.android.bookdtl.BookDtlLoanTest.borrow;
import static com.galmebex.dp.books.lib.android.bookdtl.BookDtlLoanTest.idle;
import static com.galmebex.dp.books.lib.android.bookdtl.BookDtlLoanTest.login;
import static com.galmebex.dp.books.lib.android.bookdtl.BookDtlLoanTest.openList;
import static com.galmebex.dp.books.lib.android.bookdtl.BookDtlLoanTest.openShelf;
import static com.galmebex.dp.books.lib.android.bookdtl.BookDtlLoanTest.tapQuotaButton;
import static com.galmebex.dp.books.lib.android.bookdtl.BookDtlLoanTest.waitForDialog;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.shows;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.LendHisListAct;
import com.galmebex.dp.books.lib.android.filter.ShelfFilterAct2b;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;
import com.galmebex.readlib.v3.view.ProgressCircle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import libserver.LibraryServer;
import shelf.view.DownloadManager;

/** The bookshelf page of the main screen: the book menu, the lending history and the filter. */
@RunWith(RobolectricTestRunner.class)
public class ShelfFragmentTest {

    /**
     * Resetting before and after keeps loans, renew counts and points from one test out of the
     * next.
     */
    @Before
    @After
    public void freshServer() {
        LibraryServer.reset();
    }

    /** Long-presses the book's shelf row and taps an entry of the book menu. */
    static void bookMenu(MainAct2b main, View row, int entryId) {
        // The long press opens the menu popup, and the entry is looked up in the popup's content
        // view rather than through main.
        row.performLongClick();
        main.bookMenuCtl.popup.getContentView().findViewById(entryId).performClick();
    }

    static View row(MainAct2b main, String title) throws Exception {
        // The row is taken to be the direct parent of the title's text view.
        return (View) waitForText(main, title).getParent();
    }

    static String dueDate(View row) {
        return ((TextView) row.findViewById(R.id.tvXXXDate)).getText().toString();
    }

    /** reader01 borrows 歐洲火車行 from its detail page; the shelf shows it. */
    static MainAct2b borrowedOnShelf() throws Exception {
        SelLibAct sel = login("reader01", "pass1234");
        borrow(sel, "歐洲火車行", "B", 100102);
        return openShelf(sel, "歐洲火車行");
    }

    /** Renews 歐洲火車行 from the book menu; the shelf row shows the later due date. */
    static void renew(MainAct2b main) throws Exception {
        // The old due date is kept so that the loop can wait for the text to change; the row is
        // looked up again on each check instead of being held.
        String due = dueDate(row(main, "歐洲火車行"));
        bookMenu(main, row(main, "歐洲火車行"), R.id.tvRenew);
        // The loop stops as soon as the due date differs; if it never does, the assertion below
        // fails.
        for (int i = 0; i < 200 && due.equals(dueDate(row(main, "歐洲火車行"))); i++) idle();
        print("MainAct2b", main);
        assertNotEquals(due, dueDate(row(main, "歐洲火車行")));
    }

    static void returnBook(MainAct2b main) throws Exception {
        bookMenu(main, row(main, "歐洲火車行"), R.id.tvReturn);
        // The loop waits until the title is gone from the shelf list.
        for (int i = 0; i < 200 && shows(main.findViewById(R.id.rvShelf), "歐洲火車行"); i++) idle();
        print("MainAct2b", main);
        assertFalse(shows(main.findViewById(R.id.rvShelf), "歐洲火車行"));
    }

    @Test
    public void renewAndReturnFromTheBookMenuUpdateTheShelf() throws Exception {
        MainAct2b main = borrowedOnShelf();
        renew(main);
        returnBook(main);
    }

    @Test
    public void shareSendsTheBooksTitleAuthorAndLink() throws Exception {
        MainAct2b main = borrowedOnShelf();
        bookMenu(main, row(main, "歐洲火車行"), R.id.tvShare);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so the text is checked on that
        // inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The expected text has title and author lines, then the detail link built from the app's
        // base URL with Items_ID 100102, then the share footer.
        assertEquals("【書名】歐洲火車行\n【作者】Anna Berg\n" + main.app.getBaseUrl() + "detail?u_id=citylib&Items_ID=100102\n──分享自 Example書苑",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Download again from the book menu: the row shows the progress, the file comes, and returning the book deletes it. */
    @Test
    public void redownloadShowsProgressOnTheRowAndReturningDeletesTheFile() throws Exception {
        MainAct2b main = borrowedOnShelf();
        View row = row(main, "歐洲火車行");
        bookMenu(main, row, R.id.tvRedownload);
        waitForText(main, "EPUB").performClick();
        // The first entry of the shared list of running downloads is taken to be this download;
        // its primary path is the file checked at the end.
        File file = new File(DownloadManager.downloads.get(0).para.getPrimaryPath());
        ProgressCircle progress = row.findViewById(R.id.pcDownloadProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The download is treated as finished when the toast appears, so the checks below run
        // after it.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) idle();
        // A positive max shows that the progress circle was given a total while downloading.
        assertTrue(progress.max > 0);
        assertEquals("歐洲火車行\n\nDownload finished", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row.findViewById(R.id.rlDownload).getVisibility());
        assertTrue(file.exists());
        returnBook(main);
        // Returning the book has to delete the downloaded file, not only remove the row.
        assertFalse(file.exists());
    }

    @Test
    public void lendingHistoryListsAReturnedBook() throws Exception {
        MainAct2b main = borrowedOnShelf();
        returnBook(main);
        // The test waits until the shelf fragment holds a lending history before it opens the list
        // that must show the returned book.
        for (int i = 0; i < 200 && main.getShelfFragment().lendHistory == null; i++) idle();
        openList(main, R.id.tvLendHis, LendHisListAct.class, "歐洲火車行");
    }

    @Test
    public void shelfFilterKeepsOnlyTheChosenCategory() throws Exception {
        SelLibAct sel = login("reader01", "pass1234");
        borrow(sel, "歐洲火車行", "B", 100102);
        // Loans of two sorts, B and M, give the filter a book to leave out.
        borrow(sel, "城市風格月刊", "M", 300201);
        MainAct2b main = openShelf(sel, "城市風格月刊");
        waitForText(main, "歐洲火車行");
        ShelfFilterAct2b filter = openList(main, R.id.tvFilter, ShelfFilterAct2b.class, "E-magazines");
        View option = (View) waitForText(filter, "E-magazines").getParent();
        // Every radio button among the touchables of the E-magazines row is clicked, which picks
        // that category.
        for (View v : option.getTouchables()) if (v instanceof RadioButton) v.performClick();
        filter.onBackPressed();
        // Robolectric does not deliver activity results by itself, so the filter's result code and
        // intent are passed back to main for the request it started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        for (int i = 0; i < 200 && shows(main.findViewById(R.id.rvShelf), "歐洲火車行"); i++) idle();
        print("MainAct2b", main);
        assertTrue(shows(main.findViewById(R.id.rvShelf), "城市風格月刊"));
        assertFalse(shows(main.findViewById(R.id.rvShelf), "歐洲火車行"));
    }

    @Test
    public void renewingPastTheRenewLimitIsRefused() throws Exception {
        MainAct2b main = borrowedOnShelf();
        // The first renewal succeeds; the second one from the menu is expected to hit the limit
        // dialog.
        renew(main);
        bookMenu(main, row(main, "歐洲火車行"), R.id.tvRenew);
        waitForDialog("已達續借次數上限");
    }

    @Test
    public void renewingAPointsLoanWithTooFewPointsLeftIsRefused() throws Exception {
        SelLibAct sel = login("reader01", "pass1234");
        pointBorrow(sel, "小資理財入門", 100104, "This loan costs 12 points");
        // The second points loan is there to use up points, so that the 12-point renewal of the
        // first book can no longer be covered.
        pointBorrow(sel, "山海慢旅行", 100101, "This loan costs 10 points");
        MainAct2b main = openShelf(sel, "小資理財入門");
        bookMenu(main, row(main, "小資理財入門"), R.id.tvRenew);
        ((AlertDialog) waitForDialog("Renewing this book deducts 12 points. Continue?")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog("點數不足");
    }

    /**
     * Borrows with the points quota button, confirms the cost dialog with its enter button, and
     * waits for the success message.
     */
    static void pointBorrow(SelLibAct sel, String title, int itemsId, String confirm) throws Exception {
        tapQuotaButton(sel, title, "B", itemsId, R.id.tvLendOutPoint, "Borrow with points");
        waitForDialog(confirm).findViewById(R.id.tvEnter).performClick();
        waitForDialog("Borrowed successfully");
    }
}
