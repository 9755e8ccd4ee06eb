/*
 * Logs in to a library from the store title and out again, under Robolectric against the local
 * LibraryServer. It also holds helpers that other tests reuse. openStore picks a library in the
 * picker and copies the picker's result extra into a freshly built main screen, and openLogin taps
 * that screen's login entry and builds the login activity from the intent it started. logIn only
 * fills the form and taps the button, so each caller waits for its own sign of completion. The
 * waits are bounded loops that idle the main looper and sleep in real time, so the server's
 * answers have time to arrive.
 */
package com.galmebex.dp.books.lib.android.login;

import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.texts;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.dp.books.lib.android.qrcode.QrCodeTest;
import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.library.LibraryItem;
import libserver.LibraryServer;

/** Logging in to a library from the store title, and out again. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The library picker's pick of libName, shown as the main screen's store. */
    public static MainAct2b openStore(String libName) throws Exception {
        // A null group skips the tab click, so libName must be listed on the tab the picker shows
        // first.
        return openStore(null, libName);
    }

    /** The same, for a library listed under another tab (group) of the picker. */
    public static MainAct2b openStore(String group, String libName) throws Exception {
        // The server is started before the picker is built, so the picker's request for the
        // library list gets an answer.
        LibraryServer.start();
        SelLibAct selLib = Robolectric.buildActivity(SelLibAct.class).setup().get();
        if (group != null) {
            waitForText(selLib, group);
            clickText(selLib.findViewById(R.id.select_library_tablayout), group);
        }
        // waitForText returns the TextView itself, so the loop climbs its parents up to the first
        // clickable ancestor, which is the row that takes the pick.
        View row = waitForText(selLib, libName);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        // Idling lets the picker finish handling the click and set its result before the result
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The two activities are built separately, so the picked LibraryItem is carried by hand
        // from the picker's result into main's starting intent under the same extra key.
        LibraryItem lib = (LibraryItem) shadowOf(selLib).getResultIntent().getSerializableExtra(MainAct2b.EXTRA_SIMP_LIB);
        Intent intent = new Intent().putExtra(MainAct2b.EXTRA_SIMP_LIB, lib);
        MainAct2b main = Robolectric.buildActivity(MainAct2b.class, intent).setup().get();
        // Returns only once the library's name is shown on the main screen.
        waitForText(main, libName);
        return main;
    }

    /** The store title's "Log in" opens the login screen for the store's library. */
    public static LoginAct2b openLogin(MainAct2b main) throws Exception {
        // The lookup is scoped to the store title because tvLogin is found under rlStoreTitle. The
        // started intent must target LoginAct2b before that activity is built from it.
        main.findViewById(R.id.rlStoreTitle).findViewById(R.id.tvLogin).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginAct2b.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginAct2b.class, intent).setup().get();
    }

    /** Clicks the row that shows text under root. */
    public static void clickText(View root, String text) {
        // Walks the whole tree under root depth-first and clicks the row of the first shown
        // TextView whose characters equal text. Hidden views are skipped, so a copy that is off
        // screen is not chosen.
        for (TextView tv : texts(root, new ArrayList<>())) {
            if (text.contentEquals(tv.getText()) && tv.isShown()) {
                View row = tv;
                while (!row.isClickable()) row = (View) row.getParent();
                row.performClick();
                return;
            }
        }
        // No shown view matched, so the test fails here rather than going on silently.
        throw new AssertionError("no view shows " + text);
    }

    /** Opens the main screen's drawer and clicks its row that shows text. */
    public static void drawerRow(MainAct2b main, String text) {
        main.findViewById(R.id.rlStoreTitle).findViewById(R.id.ivMenu).performClick();
        // Frames are drawn before the click so the drawer slides open and its rows are shown,
        // since clickText skips hidden ones. They are drawn again after it so the drawer closes.
        drawFrames(main);
        clickText(main.findViewById(R.id.rvDrawer), text);
        drawFrames(main);
    }

    /** The drawer slides as frames are drawn: draws a second of them. */
    static void drawFrames(MainAct2b main) {
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's own size. Sixty rounds of 16 ms each come to 960 ms,
        // about one second of frames at sixty per second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /**
     * Waits for "借閱證號" so the form is on screen, then fills account and password. Both fields
     * share the id etVal, so each is found under its own row. It taps the login button and returns
     * without waiting for the server's answer.
     */
    public static void logIn(LoginAct2b login, String account, String password) throws Exception {
        waitForText(login, "借閱證號");
        View form = login.findViewById(R.id.llAcctPwd);
        ((EditText) form.findViewById(R.id.rlAcct).findViewById(R.id.etVal)).setText(account);
        ((EditText) form.findViewById(R.id.rlPwd).findViewById(R.id.etVal)).setText(password);
        login.findViewById(R.id.llBottom).findViewById(R.id.tvLogin).performClick();
    }

    @Test
    public void logInFromStoreTitleKeepsAccount() throws Exception {
        MainAct2b main = openStore("城市公共圖書館");
        print("MainAct2b", main);
        LoginAct2b login = openLogin(main);
        print("LoginAct2b", login);
        waitForText(login, "借閱證號");
        // Remember-account is ticked before logging in, and the later checks of remember and of
        // the saved accountInfoList rely on it.
        login.findViewById(R.id.ivRememberAcct).performClick();
        logIn(login, "reader01", "pass1234");
        // At most 200 rounds of 50 ms looper time plus 50 ms sleep, about 10 s of wall time, for
        // the login request to answer and the screen to finish.
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        print("LoginAct2b", login);
        assertTrue(login.isFinishing());
        assertTrue(main.app.isLoggedIn("citylib"));
        assertTrue(main.app.getAccount("citylib").remember);
        assertTrue(main.app.getPrefs().getString("accountInfoList", "").contains("reader01"));
        // The login result is delivered to main by hand, paired with the intent main started for
        // result, so main can change its title entry to "My account".
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        print("MainAct2b", main);
        assertEquals("My account", ((TextView) main.findViewById(R.id.rlStoreTitle).findViewById(R.id.tvLogin)).getText().toString());
        // The entry opens the account's status page: log out there, then in as another reader.
        LoginAct2b status = openLogin(main);
        waitForText(status, "reader01");
        print("LoginAct2b", status);
        waitForText(status, "Log out").performClick();
        assertFalse(main.app.isLoggedIn("citylib"));
        // After logging out, the same screen's form takes a second login, and waitFinished asserts
        // that the screen then finishes.
        logIn(status, "reader02", "pass5678");
        QrCodeTest.waitFinished(status);
        assertEquals("reader02", main.app.getAccount("citylib").account);
    }

    @Test
    public void removingLoggedInLibraryFromDrawerLogsOut() throws Exception {
        MainAct2b main = openStore("城市公共圖書館");
        logIn(openLogin(main), "reader01", "pass1234");
        // Waits on the app's login state rather than on the login screen finishing.
        for (int i = 0; i < 200 && !main.app.isLoggedIn("citylib"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // After "Select", the library's row and then "Delete" are clicked. The newest AlertDialog
        // is the confirmation, and its positive button removes the library.
        drawerRow(main, "Select");
        clickText(main.findViewById(R.id.rvDrawer), "城市公共圖書館");
        clickText(main.findViewById(R.id.rvDrawer), "Delete");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.app.isLoggedIn("citylib"));
    }

    @Test
    public void rulesLoadWhenTheLoginScreenIsTurnedBeforeThem() throws Exception {
        MainAct2b main = openStore("城市公共圖書館");
        main.findViewById(R.id.rlStoreTitle).findViewById(R.id.tvLogin).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A slow network: the screen's requests go out only after it has been turned.
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask is queued in held, so none of the login screen's requests run until
        // recreate() has rebuilt the activity. The override is then cleared and the held tasks run
        // on the real thread pool.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        LoginAct2b login = Robolectric.buildActivity(LoginAct2b.class, intent).setup().recreate().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        login.findViewById(R.id.tvRules).performClick();
        // Tapping the rules shows the progress dialog. The loop gives the held requests up to
        // about 10 s to answer, and the dialog must then be gone.
        assertTrue(login.progress.isShowing());
        for (int i = 0; i < 200 && login.progress.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertFalse(login.progress.isShowing());
    }

    @Test
    public void forgotPasswordSendsResetMail() throws Exception {
        LoginAct2b login = openLogin(openStore("城市公共圖書館"));
        waitForText(login, "Forgot password").performClick();
        View panel = login.findViewById(R.id.rlFindPwd);
        // Sending with the account field empty must first show the prompt for an account. Only
        // then is reader01 typed and sent, which shows the e-mail notice.
        panel.findViewById(R.id.tvSend).performClick();
        waitForText(login, "Please enter your account to reset your password");
        ((EditText) panel.findViewById(R.id.etAcct)).setText("reader01");
        panel.findViewById(R.id.tvSend).performClick();
        waitForText(login, "Please check your e-mail to reset your password");
        print("LoginAct2b", login);
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginAct2b login = openLogin(openStore("城市公共圖書館"));
        logIn(login, "reader01", "wrong");
        // The server's own error text must appear on screen, and the library must stay logged out.
        waitForText(login, "帳號或密碼錯誤");
        print("LoginAct2b", login);
        assertFalse(login.app.isLoggedIn("citylib"));
    }
}
