/*
 * Tests for logging in through a union library. loggedInMember opens the union's store and taps
 * "Log in". pickMember then waits for the member picker that the store starts for a result,
 * searches it and picks one member. That result is fed back to the store, which starts the
 * member's LoginAct2b. After logIn, returnTo hands the login result back to the store. Each helper
 * reads the store's next started-for-result intent, so the calls have to run in this order.
 */
package com.galmebex.dp.books.lib.android.store.lib;

import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.login.LoginAct2b;
import com.galmebex.dp.books.lib.android.login.LoginTest;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.library.LibraryItem;

/** Logging in to a union library: its members are listed, and the one picked gets the login. */
@RunWith(RobolectricTestRunner.class)
public class SelUnionLibActTest {

    @Test
    public void unionLoginListsMembersAndLogsInToPicked() throws Exception {
        MainAct2b main = loggedInMember("西區分館", "west01", "west1234");
        print("MainAct2b", main);
        // After the member login, the store title's login text reads "My account".
        assertEquals("My account", ((TextView) main.findViewById(R.id.rlStoreTitle).findViewById(R.id.tvLogin)).getText().toString());
    }

    /** The store's "logged in to" banner picks the member again; its login screen logs out. */
    @Test
    public void memberStatusOffersLogOut() throws Exception {
        MainAct2b main = loggedInMember("東區分館", "east01", "east1234");
        // The "Select" entry on the logged-in banner asks for confirmation first, and the dialog's
        // positive button accepts it.
        LoginTest.clickText(main.findViewById(R.id.flMain), "Select");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginAct2b login = pickMember(main, "東區分館");
        waitForText(login, "east01");
        print("LoginAct2b", login);
        login.findViewById(R.id.tvLogout).performClick();
        // The logout takes effect at once; this check runs without idling the looper.
        assertFalse(main.app.isLoggedIn("eastlib"));
        // The login form's card-number label shows again after logging out.
        assertTrue(waitForText(login, "借閱證號").isShown());
    }

    /** The union's store, its title's "Log in", the member picked and logged in to. */
    static MainAct2b loggedInMember(String name, String account, String password) throws Exception {
        MainAct2b main = LoginTest.openStore("聯盟圖書館", "區域聯盟圖書館");
        main.findViewById(R.id.rlStoreTitle).findViewById(R.id.tvLogin).performClick();
        LoginAct2b login = pickMember(main, name);
        LoginTest.logIn(login, account, password);
        returnTo(main, login);
        return main;
    }

    /** Waits for the union's member list, searches it for name, picks that, and opens the login screen it leads to. */
    static LoginAct2b pickMember(MainAct2b main, String name) throws Exception {
        ShadowActivity.IntentForResult started = null;
        // Polls up to 200 times, each time with 50 ms of looper time and a 50 ms real sleep. If
        // nothing is started in that time, started stays null and the next line throws a
        // NullPointerException.
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            started = shadowOf(main).getNextStartedActivityForResult();
            Thread.sleep(50);
        }
        assertEquals(SelUnionLibAct.class.getName(), started.intent.getComponent().getClassName());
        SelUnionLibAct union = Robolectric.buildActivity(SelUnionLibAct.class, started.intent).setup().get();
        waitForText(union, "東區分館");
        print("SelUnionLibAct", union);
        union.findViewById(R.id.ivSearch).performClick();
        ((EditText) union.findViewById(R.id.etSearch)).setText(name);
        // Lets the search filter apply. Exactly one row must remain, so the name has to pick out a
        // single member.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ((RecyclerView) union.findViewById(R.id.rvLibList)).getAdapter().getItemCount());
        LoginTest.clickText(union.findViewById(R.id.rvLibList), name);
        // Passes the picker's result back to the store, the same way Android would when the picker
        // closes.
        shadowOf(main).receiveResult(started.intent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        // The store reacts at once: the next started-for-result intent is the member's login
        // screen, which carries the picked LibraryItem.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginAct2b.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(name, ((LibraryItem) login.intent.getSerializableExtra("simpLib")).name);
        return Robolectric.buildActivity(LoginAct2b.class, login.intent).setup().get();
    }

    /** Waits for the login screen to close and hands its result to the main screen. */
    static void returnTo(MainAct2b main, LoginAct2b login) throws Exception {
        // The login screen finishes only after the server answers, so this polls with the same
        // budget as pickMember.
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // login.getIntent() is the intent the store used to start the login screen, since
        // LoginAct2b was built from that intent.
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
