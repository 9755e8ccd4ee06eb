/*
 * Holds the login, detail-page, dialog and shelf helpers that other tests import, along with the
 * borrowing, reserving and favouriting tests. Each test resets the local LibraryServer before and
 * after it runs. Readers log in through LoginTask with the picker activity as the context.
 * BookDtlAct2b is then opened directly by intent, the borrow panel's button is tapped, and the
 * test waits for a dialog or a text. Every wait is a loop of main-looper idles and 50 ms sleeps,
 * up to 200 rounds, so background replies have time to arrive. Shelf lists are reached by starting
 * MainAct2b on its login page and following a link's intent.
 */
package com.galmebex.dp.books.lib.android.bookdtl;

import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.shows;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.texts;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.BookingBookListAct;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.FavListAct;
import com.galmebex.dp.books.lib.android.login.LoginAct2b;
import com.galmebex.dp.books.lib.android.login.LoginTest;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.dp.books.lib.android.qrcode.QrCodeTest;
import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.library2.AuthTokenData;
import app.library2.LibraryResult;
import app.login.LoginPage;
import app.model.account.AccountInfo;
import app.model2.CacheHolder;
import app.model2.StringPair;
import app.request.LoginTask;
import app.store.sort.StoreTest;
import libserver.LibraryServer;

/**
 * Borrowing, reserving and favouriting from a book's detail page, logged in to citylib, and the
 * detail page's refusals: the loan limit and a login the server ended.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDtlLoanTest {

    @Before
    @After
    public void freshServer() {
        // Running both before and after every test keeps one test's loans, reservations and
        // favourites out of the next.
        LibraryServer.reset();
    }

    /** The library picker loads the library list; the account logs in as the login screen does. */
    public static SelLibAct login(String account, String password) throws Exception {
        // The login is started only after the picker shows citylib, so the library list has loaded
        // by then.
        SelLibAct sel = Robolectric.buildActivity(SelLibAct.class).setup().get();
        waitForText(sel, "城市公共圖書館");
        App app = (App) sel.getApplication();
        // citylib is registered in the app's history before it is logged in to.
        app.registerHistoryLib2("citylib", null);
        LoginTask.startLogin(sel, "citylib", 1, account, password, app.getUuid(), new LoginTask.LoginListener() {
            // Any login error fails the test at once.
            @Override public void onError(int code, String message) { throw new AssertionError(message); }
            @Override public void onSuccess(AuthTokenData result, CacheHolder cookies) {
                // The account is stored as the login screen stores it: the first default cookie's
                // key and value become the account's token fields, and the accounts are saved.
                StringPair token = (StringPair) cookies.defaults.get(0);
                app.addAccount(new AccountInfo(token.key, account, null, token.value, true));
                app.saveAccounts();
            }
        });
        // The login answers later, so this loop idles until citylib's account belongs to this
        // reader, for up to 200 rounds.
        for (int i = 0; i < 200 && !account.equals(app.getAccount("citylib").account); i++) idle();
        return sel;
    }

    /**
     * One wait step runs queued main-thread work, then sleeps 50 ms so background work can post
     * more.
     */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    public static BookDtlAct2b openDetail(Activity from, String title, String sort, int itemsId) throws Exception {
        // The intent carries citylib's account from the cached library list, along with the title,
        // sort and items id.
        Intent intent = BookDtlAct2b.createIntent(from, LibraryResult.accountOf((App) from.getApplication(), "citylib"),
                title, sort, itemsId, false, null);
        BookDtlAct2b act = Robolectric.buildActivity(BookDtlAct2b.class, intent).setup().get();
        // The get button is awaited before the title, since every later tap goes through it.
        for (int i = 0; i < 200 && act.findViewById(R.id.tvGet) == null; i++) idle();
        waitForText(act, title);
        return act;
    }

    /** Opens the borrow panel of the detail page and taps the citylib row's button (id), which shows text. */
    public static BookDtlAct2b tapQuotaButton(Activity from, String title, String sort, int itemsId, int id, String text) throws Exception {
        return tapQuotaButton(openDetail(from, title, sort, itemsId), id, text);
    }

    public static BookDtlAct2b tapQuotaButton(BookDtlAct2b dtl, int id, String text) throws Exception {
        // Until the page's quota, policy and user data are in, a tap only asks to wait: tap again.
        for (int i = 0; i < 200 && dtl.findViewById(id) == null; i++) {
            dtl.findViewById(R.id.tvGet).performClick();
            idle();
        }
        print("BookDtlAct2b", dtl);
        // The label is checked first, so a Reserve where Borrow was expected, or the reverse,
        // fails here rather than at a later dialog.
        assertEquals(text, ((TextView) dtl.findViewById(id)).getText().toString());
        // What the tap leads to is left to the caller, which waits for the dialog or text it
        // expects.
        dtl.findViewById(id).performClick();
        return dtl;
    }

    /** Borrows from the detail page, which then shows the success dialog. */
    public static BookDtlAct2b borrow(Activity from, String title, String sort, int itemsId) throws Exception {
        BookDtlAct2b dtl = tapQuotaButton(from, title, sort, itemsId, R.id.tvLendOut, "Borrow");
        // The success dialog is left showing, so callers can tap its buttons afterwards.
        waitForDialog("Borrowed successfully");
        return dtl;
    }

    public static Dialog waitForDialog(String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            // ShadowDialog gives only the latest dialog, so an earlier dialog still showing is
            // never matched.
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text)) return d;
            idle();
        }
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder shown = new StringBuilder();
        // On timeout, every text of the latest dialog is put into the failure message to show what
        // appeared instead.
        if (d != null) for (TextView tv : texts(d.getWindow().getDecorView(), new ArrayList<>())) shown.append(" [").append(tv.getText()).append(']');
        throw new AssertionError("no dialog shows " + text + "; the last one shows" + shown);
    }

    /** The main screen's shelf page, as the detail page's "start reading" opens it. */
    public static MainAct2b openShelf(Activity from, String waitFor) throws Exception {
        MainAct2b.start(from, new LoginPage());
        // MainAct2b.start only asks the given activity to start the screen; the intent is taken
        // from it and built here.
        MainAct2b main = Robolectric.buildActivity(MainAct2b.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The shelf's user data comes from the server, and the list links below are only awaited
        // once it is set.
        for (int i = 0; i < 200 && main.getShelfFragment().userData == null; i++) idle();
        waitForText(main, waitFor);
        print("MainAct2b", main);
        return main;
    }

    public static <T extends Activity> T openList(MainAct2b main, int linkId, Class<T> cls, String waitFor) throws Exception {
        // Works like StoreTest.next, but starts from a link id on the main screen and waits for a
        // text in the list.
        main.findViewById(linkId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T list = Robolectric.buildActivity(cls, intent).setup().get();
        waitForText(list, waitFor);
        print(cls.getSimpleName(), list);
        return list;
    }

    @Test
    public void borrowedBookAppearsOnTheShelfWithItsDueDate() throws Exception {
        SelLibAct sel = login("reader01", "pass1234");
        BookDtlAct2b dtl = borrow(sel, "山海慢旅行", "B", 100101);
        // tvEnter on the success dialog leads to the shelf.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvEnter).performClick();
        Intent toShelf = shadowOf(dtl).getNextStartedActivity();
        MainAct2b main = Robolectric.buildActivity(MainAct2b.class, toShelf).setup().get();
        View row = waitForText(main, "山海慢旅行");
        print("MainAct2b", main);
        // 336 hours, written as 336 * 3600_000 ms, is 14 days from now, formatted as yyyy-MM-dd.
        String due = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 336 * 3600_000L));
        // The date is read from the row that holds the title.
        String shown = ((TextView) ((View) row.getParent()).findViewById(R.id.tvXXXDate)).getText().toString();
        // startsWith allows more text after the date.
        assertTrue(shown, shown.startsWith("Due: " + due));
    }

    @Test
    public void bookWithNoCopyLeftIsReservedAndListed() throws Exception {
        // reader02's loan leaves no copy, so reader01's button reads Reserve.
        borrow(login("reader02", "pass5678"), "陪孩子讀書", "B", 100103);
        SelLibAct sel = login("reader01", "pass1234");
        waitForText(tapQuotaButton(sel, "陪孩子讀書", "B", 100103, R.id.tvLendOut, "Reserve"), "Reserved successfully");
        MainAct2b main = openShelf(sel, "Reservations");
        openList(main, R.id.tvBookingList, BookingBookListAct.class, "陪孩子讀書");
    }

    @Test
    public void cancellingAReservationFromTheListRemovesIt() throws Exception {
        borrow(login("reader02", "pass5678"), "陪孩子讀書", "B", 100103);
        SelLibAct sel = login("reader01", "pass1234");
        waitForText(tapQuotaButton(sel, "陪孩子讀書", "B", 100103, R.id.tvLendOut, "Reserve"), "Reserved successfully");
        BookingBookListAct list = openList(openShelf(sel, "Reservations"), R.id.tvBookingList, BookingBookListAct.class, "陪孩子讀書");
        // The Cancel button is clicked through the view that waitForText returns.
        waitForText(list, "Cancel").performClick();
        waitForText(list, "Reservation cancelled");
        print("BookingBookListAct", list);
        // shows searches the whole window, so the title must be gone from the list entirely.
        assertFalse(shows(list.getWindow().getDecorView(), "陪孩子讀書"));
    }

    @Test
    public void favouriteFromDetailIsListedAndRemoved() throws Exception {
        SelLibAct sel = login("reader01", "pass1234");
        BookDtlAct2b dtl = openDetail(sel, "歐洲火車行", "B", 100102);
        waitForText(dtl, "Add to favourites");
        dtl.findViewById(R.id.llFavorite).performClick();
        waitForText(dtl, "Remove from favourites");
        // Opening the shelf again builds a new main screen, so its links reflect the server's
        // favourites as they are now.
        MainAct2b main = openShelf(sel, "Favourites");
        FavListAct favs = openList(main, R.id.tvFavList, FavListAct.class, "歐洲火車行");
        favs.findViewById(R.id.ivFavorite).performClick();
        waitForText(favs, "Removed from favourites");
        main = openShelf(sel, "Favourites");
        main.findViewById(R.id.tvFavList).performClick();
        // With no favourites left, the link starts nothing; that is how the empty list is checked.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void favouriteAddedAfterLoggingInFromDetailIsRemovedAgain() throws Exception {
        // Nobody is logged in here: the store is opened without logging in first.
        BookDtlAct2b dtl = openDetail(StoreTest.openCityLib(), "歐洲火車行", "B", 100102);
        waitForText(dtl, "Add to favourites");
        dtl.findViewById(R.id.llFavorite).performClick();
        ((AlertDialog) waitForDialog("Please log in to the library first")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog makes the detail page start the login screen.
        Intent toLogin = shadowOf(dtl).getNextStartedActivity();
        LoginAct2b login = Robolectric.buildActivity(LoginAct2b.class, toLogin).setup().get();
        LoginTest.logIn(login, "reader01", "pass1234");
        QrCodeTest.waitFinished(login);
        // The login's result is fed back to the detail page, as a device would deliver it, so the
        // page picks up the new login.
        shadowOf(dtl).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The first tap after logging in adds the favourite and the second removes it.
        dtl.findViewById(R.id.llFavorite).performClick();
        waitForText(dtl, "Remove from favourites");
        dtl.findViewById(R.id.llFavorite).performClick();
        waitForText(dtl, "Add to favourites");
        MainAct2b main = openShelf(dtl, "Favourites");
        main.findViewById(R.id.tvFavList).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void borrowingPastTheLoanLimitIsRefused() throws Exception {
        SelLibAct sel = login("reader01", "pass1234");
        borrow(sel, "山海慢旅行", "B", 100101);
        borrow(sel, "歐洲火車行", "B", 100102);
        borrow(sel, "陪孩子讀書", "B", 100103);
        // After the three loans above, the fourth Borrow tap is expected to be refused.
        tapQuotaButton(sel, "小資理財入門", "B", 100104, R.id.tvLendOut, "Borrow");
        waitForDialog("You have reached your loan limit");
    }

    @Test
    public void reservingWithoutAnEmailAsksForOneThenReserves() throws Exception {
        borrow(login("reader01", "pass1234"), "陪孩子讀書", "B", 100103);
        BookDtlAct2b dtl = tapQuotaButton(login("reader02", "pass5678"), "陪孩子讀書", "B", 100103, R.id.tvLendOut, "Reserve");
        // reader02 has no e-mail address on file, so reserving first asks for one.
        Dialog ask = waitForDialog("Reserve this book? Please enter your e-mail address to be told when it is available.");
        ((TextView) ask.findViewById(R.id.etVal)).setText("reader02@mail.example");
        ask.findViewById(R.id.tvEnter).performClick();
        waitForText(dtl, "Reserved successfully");
    }

    @Test
    public void borrowingAfterTheServerEndedTheLoginAsksToLogInAgain() throws Exception {
        SelLibAct sel = login("reader01", "pass1234");
        App app = (App) sel.getApplication();
        BookDtlAct2b dtl = openDetail(sel, "山海慢旅行", "B", 100101);
        // Resetting the server ends the login it held, while the app still keeps the account.
        LibraryServer.reset();
        tapQuotaButton(dtl, R.id.tvLendOut, "Borrow");
        AlertDialog ask = (AlertDialog) waitForDialog("Your login has expired. Log in again?");
        // The app must drop the login once the server rejects it.
        assertFalse(app.isLoggedIn("citylib"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog starts the login screen.
        assertEquals(LoginAct2b.class.getName(), shadowOf(dtl).getNextStartedActivity().getComponent().getClassName());
    }
}
