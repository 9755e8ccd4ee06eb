/*
 * Holds the shared UI helpers other tests import, along with the tests of citylib's store page.
 * The helpers open citylib from the library picker, click, follow started activities, and find the
 * current store page and a text in it. Every test starts from SelLibAct against the local
 * LibraryServer, then follows the intent each screen starts by building that activity with
 * Robolectric, so one screen leads to the next. Tab tests check the selected tab's colour and page
 * content. Further tests follow the More links and the newspaper page, and check the picker's
 * handling of moved, theme-less and closed libraries.
 */
package app.store.sort;

import static com.galmebex.dp.books.lib.android.bookdtl.BookDtlLoanTest.borrow;
import static com.galmebex.dp.books.lib.android.bookdtl.BookDtlLoanTest.login;
import static com.galmebex.dp.books.lib.android.bookdtl.BookDtlLoanTest.openDetail;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.texts;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.BookDtlBtmBookListAct;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.LibSortBookListActEditor;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.LibSortBookListActNewRel;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.LibSortBookListActPop;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.library.LibraryItem;
import app.library2.LibraryResult;
import com.galmebex.dp.books.lib.android.app.App;
import libserver.LibraryServer;

/** citylib's store page on the main screen: its book, magazine, newspaper and theme tabs. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** Picks citylib in the library picker and opens the main screen as the first-run screen does. */
    public static MainAct2b openCityLib() throws Exception {
        // The server must be running before the picker loads its library list.
        LibraryServer.start();
        SelLibAct selLib = Robolectric.buildActivity(SelLibAct.class).setup().get();
        click(waitForText(selLib, "城市公共圖書館"));
        // The picker returns the chosen library in its result intent under simpLib; handing it to
        // startWithLib starts the main screen as the first-run screen would.
        MainAct2b.startWithLib(selLib, (LibraryItem) shadowOf(selLib).getResultIntent().getSerializableExtra("simpLib"));
        MainAct2b main = next(selLib, MainAct2b.class);
        // Waiting for a store text means the store page has loaded before callers look at it.
        waitForText(main, "旅遊");
        return main;
    }

    /** Clicks the view, or the nearest clickable view holding it. */
    public static void click(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        // The loop above walks up from a text to the row or button that takes the click.
        view.performClick();
        // Idling the main looper runs the click's posted work, such as starting an activity,
        // before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that the activity asked for last, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // start the activity asked for.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once, showing both class names, when the click started a different screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before the caller searches them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The store page the pager shows now. */
    public static View page(MainAct2b main) {
        // The store fragment is looked up by library uid, so this helper serves only citylib's
        // store.
        StoreFragment store = main.getLibFragment("citylib");
        ViewPager vp = main.findViewById(R.id.vpPager);
        // The pager's current position indexes the adapter's item list, and that item's fragment
        // view is the page on screen.
        return store.currentAdapter.items.get(vp.getCurrentItem()).content.getView();
    }

    /** The view of the given text inside a view, failing when there is none. */
    public static TextView find(View in, String text) {
        // contentEquals compares characters, so styled or spannable text matches the plain string
        // too; the first match in the order texts returns wins.
        for (TextView tv : texts(in, new ArrayList<>())) if (text.contentEquals(tv.getText())) return tv;
        throw new AssertionError("no view shows " + text);
    }

    @Test
    public void tabsSwitchBetweenBooksMagazinesAndNewspapers() throws Exception {
        MainAct2b main = openCityLib();
        // The selected tab's title is expected in colour C1.
        int selected = ContextCompat.getColor(main, R.color.C1);
        // Each pair is a tab title and a text its page must then show; the loop ends on E-books,
        // the tab the screen opens with, so that tab is also checked after switching back.
        for (String[] tab : new String[][] {{"E-magazines", "風格時尚"}, {"E-newspapers", "城市日報"}, {"E-books", "旅遊"}}) {
            TextView title = waitForText(main, tab[0]);
            click(title);
            print("Store " + tab[0], main);
            assertEquals(selected, title.getCurrentTextColor());
            // find throws when the current page lacks the text, which shows the pager moved to
            // this tab's page.
            find(page(main), tab[1]);
        }
    }

    @Test
    public void moreOnNewReleasesPopularAndRecommendedListsTheirBooks() throws Exception {
        // The reset makes the borrow below the only loan; the reset at the end keeps that loan out
        // of later tests.
        LibraryServer.reset();
        // The Popular list is expected to show the title borrowed here.
        borrow(login("reader01", "pass1234"), "歐洲火車行", "B", 100102);
        MainAct2b main = openCityLib();
        // The More link sits beside the section title, so it is found through the title's parent.
        click(((View) find(page(main), "New releases").getParent()).findViewById(R.id.tvMore));
        waitForText(next(main, LibSortBookListActNewRel.class), "小資理財入門");
        click(((View) find(page(main), "Popular").getParent()).findViewById(R.id.tvMore));
        waitForText(next(main, LibSortBookListActPop.class), "歐洲火車行");
        click(((View) find(page(main), "Recommended").getParent()).findViewById(R.id.tvMore));
        LibSortBookListActEditor editor = next(main, LibSortBookListActEditor.class);
        waitForText(editor, "陪孩子讀書");
        print("LibSortBookListActEditor", editor);
        LibraryServer.reset();
    }

    @Test
    public void moreOnADetailsFurtherReadingListsTheThemesBooks() throws Exception {
        MainAct2b main = openCityLib();
        BookDtlAct2b dtl = openDetail(main, "山海慢旅行", "B", 100101);
        View list = (View) waitForText(dtl, "Further reading").getParent();
        print("BookDtlAct2b", dtl);
        click(list.findViewById(R.id.tvMore));
        BookDtlBtmBookListAct more = next(dtl, BookDtlBtmBookListAct.class);
        waitForText(more, "歐洲火車行");
        print("BookDtlBtmBookListAct", more);
    }

    @Test
    public void newspaperPageOpensTheLatestIssue() throws Exception {
        MainAct2b main = openCityLib();
        click(waitForText(main, "E-newspapers"));
        print("Store E-newspapers", main);
        // The search is limited to the page's book list, so the tap lands on a list row and not on
        // another view showing the same name.
        click(find(page(main).findViewById(R.id.rvBookList), "城市日報"));
        BookDtlAct2b dtl = next(main, BookDtlAct2b.class);
        waitForText(dtl, "About the newspaper");
        waitForText(dtl, "城市日報");
        print("BookDtlAct2b", dtl);
    }

    /** Opens the main screen on a library that the picker's cached list holds, as a stored history entry does. */
    private static MainAct2b openLibrary(String uid) throws Exception {
        // Unlike openCityLib, this waits for the picker's list but taps nothing; accountOf builds
        // the library from that cached list by uid, so any uid in it can be opened.
        LibraryServer.start();
        SelLibAct selLib = Robolectric.buildActivity(SelLibAct.class).setup().get();
        waitForText(selLib, "城市公共圖書館");
        MainAct2b.startWithLib(selLib, LibraryResult.accountOf((App) selLib.getApplication(), uid));
        // The store is not awaited here, because callers first have to deal with the alert some
        // libraries raise.
        return next(selLib, MainAct2b.class);
    }

    /** Runs the main looper until the alert shows, checks its message and confirms it. */
    private static void confirmAlert(String message) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, so the alert has time to follow the
        // background loading.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog, so it is excluded; otherwise a loading spinner
            // that happens to be the latest dialog would be taken for the alert.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                assertEquals(message, shadowOf((AlertDialog) d).getMessage().toString());
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Idles again so the button's effect, such as a redirect or a history change, has
                // run before the caller checks it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no alert");
    }

    @Test
    public void movedLibraryLeadsToItsNewLibrary() throws Exception {
        // oldlib is expected to redirect to citylib once its alert is confirmed.
        MainAct2b main = openLibrary("oldlib");
        confirmAlert("舊城分館 has moved to 城市公共圖書館");
        waitForText(main, "旅遊");
        print("Store after redirect", main);
        // After the redirect the history holds citylib alone, so oldlib was replaced and not just
        // added to.
        assertEquals(List.of("citylib"), main.app.getHistoryLibList());
    }

    @Test
    public void libraryWithoutThemesShowsNoThemeTab() throws Exception {
        MainAct2b main = openLibrary("eastlib");
        waitForText(main, "旅遊");
        print("Store eastlib", main);
        // Every text in the window is scanned, so the theme tab's title must be absent everywhere,
        // not only from the tab bar.
        for (TextView tv : texts(main.getWindow().getDecorView(), new ArrayList<>())) {
            assertFalse(tv.getText().toString(), "東區分館 主題書展".contentEquals(tv.getText()));
        }
    }

    @Test
    public void closedLibraryIsDroppedFromTheHistory() throws Exception {
        MainAct2b main = openLibrary("closedlib");
        confirmAlert("港口分館 is closed");
        // Once the alert is confirmed, the closed library's uid must be gone from the history.
        assertFalse(main.app.getHistoryLibList().contains("closedlib"));
    }
}
