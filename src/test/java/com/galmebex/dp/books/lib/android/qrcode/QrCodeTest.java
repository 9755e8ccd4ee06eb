/*
 * Tests the QR screens against the local LibraryServer. Each code carries a library id, sort and
 * item id in its query. A detail code leads main to the book detail screen. A rent code lends the
 * book, or asks to log in first when logged out, and a union-library code asks for a member
 * library. Results pass between activities by hand through receiveResult, while waitFinished and
 * nextStarted pump the main looper with real-time sleeps so the server's answers can arrive.
 */
package com.galmebex.dp.books.lib.android.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;
import com.galmebex.dp.books.lib.android.login.LoginAct2b;
import com.galmebex.dp.books.lib.android.login.LoginTest;
import com.galmebex.dp.books.lib.android.main.FirstRunTest;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.dp.books.lib.android.store.lib.SelUnionLibAct;
import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import app.qrcode.ScanResult;

import libserver.LibraryServer;

/**
 * The QR screens. No camera frame can be had here, so a code comes in as the detector hands it on
 * (onBarcodeDecoded), or as the deep link's VIEW intent.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    /**
     * The query shared by most codes: library citylib, sort B, item 100101. assertBookDetail
     * checks the last two.
     */
    static final String CODE = "?u_id=citylib&sort=B&Items_ID=100101";

    /** Runs the main looper (and the server's answers) until the screen finishes. */
    public static void waitFinished(Activity act) throws InterruptedException {
        // At most 200 rounds of 50 ms looper time and 50 ms sleep, about 10 s of real time. The
        // final assert makes a timeout fail here.
        for (int i = 0; i < 200 && !act.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(act.isFinishing());
    }

    static Intent nextStarted(Activity act, Class<?> target) throws InterruptedException {
        // Takes the started intents one at a time and skips those aimed at another class. It
        // sleeps only when none is queued, so unrelated intents are drained quickly. It fails
        // after 200 polls.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(act).getNextStartedActivity();
            if (next != null && target.getName().equals(next.getComponent().getClassName())) return next;
            if (next == null) Thread.sleep(50);
        }
        throw new AssertionError("not started: " + target.getName());
    }

    static void assertBookDetail(Intent detail) {
        // The detail intent must carry sort as a string and itemsId as an int. The default of 0
        // makes a missing id fail the check against 100101.
        assertEquals("B", detail.getStringExtra("sort"));
        assertEquals(100101, detail.getIntExtra("itemsId", 0));
    }

    /** The VIEW intent of a deep link, pointed at the activity that the manifest's filters give it. */
    static Intent deepLink(String link) {
        // Resolving through the package manager checks that the manifest's filters route the link
        // to ThirdPartyQrCodeActNew2. The first match is then set as the explicit class so
        // Robolectric can build it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(ThirdPartyQrCodeActNew2.class.getName(), found.get(0).activityInfo.name);
        return view.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
    }

    @Test
    public void scannedDetailCodeOpensTheBookOnTheMainScreen() throws Exception {
        LibraryServer.start();
        MainAct2b main = Robolectric.buildActivity(MainAct2b.class).setup().get();
        // Running the task directly has main start the scanner, so the scanner's result can later
        // be delivered back to main with the same intent.
        new MainAct2b.StartActTask(main, QrCodeActNew2.class, 6).run();
        Intent scan = nextStarted(main, QrCodeActNew2.class);
        QrCodeActNew2 qr = Robolectric.buildActivity(QrCodeActNew2.class, scan).setup().get();
        FirstRunTest.print("QrCodeActNew2", qr);

        // With a detail code the scanner finishes with RESULT_OK, and main, given that result,
        // starts the book detail for item 100101.
        qr.onBarcodeDecoded("https://reading.example/detail" + CODE);
        waitFinished(qr);
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        shadowOf(main).receiveResult(scan, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        assertBookDetail(nextStarted(main, BookDtlAct2b.class));
    }

    @Test
    public void backButtonLeavesTheScanner() throws Exception {
        QrCodeActNew2 qr = Robolectric.buildActivity(QrCodeActNew2.class).setup().get();
        qr.findViewById(R.id.ivBack).performClick();
        waitFinished(qr);
    }

    @Test
    public void rentCodeWhenLoggedOutLogsInLendsAndTheTitleShowsTheAccount() throws Exception {
        LibraryServer.reset();
        MainAct2b main = LoginTest.openStore("城市公共圖書館");
        new MainAct2b.StartActTask(main, QrCodeActNew2.class, 6).run();
        Intent scan = nextStarted(main, QrCodeActNew2.class);
        QrCodeActNew2 qr = Robolectric.buildActivity(QrCodeActNew2.class, scan).setup().get();
        qr.onBarcodeDecoded("https://reading.example/rent" + CODE);
        // Logged out, a rent code shows a dialog, and its positive button sends the scanner to the
        // login screen. Once the login result comes back, the scanner finishes, and main, given
        // its result, shows "My account".
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent toLogin = nextStarted(qr, LoginAct2b.class);
        LoginAct2b login = Robolectric.buildActivity(LoginAct2b.class, toLogin).setup().get();
        LoginTest.logIn(login, "reader01", "pass1234");
        waitFinished(login);
        shadowOf(qr).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitFinished(qr);
        shadowOf(main).receiveResult(scan, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        FirstRunTest.print("MainAct2b", main);
        assertEquals("My account", ((TextView) main.findViewById(R.id.rlStoreTitle).findViewById(R.id.tvLogin)).getText().toString());
    }

    @Test
    public void deepLinkOpensTheBookOnTheMainScreen() throws Exception {
        LibraryServer.start();
        // The link screen finishes and starts main, and main built from that intent goes on to
        // start the book detail.
        ThirdPartyQrCodeActNew2 link = Robolectric.buildActivity(ThirdPartyQrCodeActNew2.class, deepLink("app://detail" + CODE)).setup().get();
        waitFinished(link);
        Intent mainIntent = nextStarted(link, MainAct2b.class);
        MainAct2b main = Robolectric.buildActivity(MainAct2b.class, mainIntent).setup().get();
        assertBookDetail(nextStarted(main, BookDtlAct2b.class));
    }

    @Test
    public void rentDeepLinkWhenLoggedOutAsksToLogIn() throws Exception {
        LibraryServer.start();
        Robolectric.buildActivity(ThirdPartyQrCodeActNew2.class, deepLink("app://rent" + CODE)).setup();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deepLinkWithoutTheBookGoesToTheMainScreen() throws Exception {
        // Built without deepLink, from a link that has no sort or item id. After two seconds of
        // looper time the screen must have finished and started main.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("app://detail?u_id=citylib"));
        ThirdPartyQrCodeActNew2 link = Robolectric.buildActivity(ThirdPartyQrCodeActNew2.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(link.isFinishing());
        nextStarted(link, MainAct2b.class);
    }

    @Test
    public void unionLibraryCodeAsksForTheMemberLibrary() throws Exception {
        LibraryServer.start();
        QrCodeActNew2 qr = Robolectric.buildActivity(QrCodeActNew2.class).setup().get();
        // For unionlib the scanner starts the member-library picker. Picking 東區分館 returns to the
        // scanner, whose ScanResult must then name eastlib in title.
        qr.onBarcodeDecoded("https://reading.example/detail?u_id=unionlib&sort=B&Items_ID=100101");
        Intent pick = nextStarted(qr, SelUnionLibAct.class);
        SelUnionLibAct sel = Robolectric.buildActivity(SelUnionLibAct.class, pick).setup().get();
        View row = FirstRunTest.waitForText(sel, "東區分館");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        waitFinished(sel);
        shadowOf(qr).receiveResult(pick, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        waitFinished(qr);
        ScanResult result = (ScanResult) shadowOf(qr).getResultIntent().getSerializableExtra("qrCodePara");
        assertEquals("eastlib", result.title);
    }
    @Test
    public void rentCodeWhenLoggedInLendsTheBookAndASecondScanIsRefused() throws Exception {
        LibraryServer.start();
        // The test-API screen's login button logs in citylib, and the loop waits up to 200 rounds
        // for the app to report it.
        TestApiAct2b api = Robolectric.buildActivity(TestApiAct2b.class).setup().get();
        api.findViewById(R.id.tvLogin).performClick();
        for (int i = 0; i < 200 && !api.app.isLoggedIn("citylib"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The first scan of this code for item 100104 finishes with RESULT_OK. A second scan of
        // the same code must show the books_lent_out text instead.
        String rent = "https://reading.example/rent?u_id=citylib&sort=B&Items_ID=100104";
        QrCodeActNew2 qr = Robolectric.buildActivity(QrCodeActNew2.class).setup().get();
        qr.onBarcodeDecoded(rent);
        waitFinished(qr);
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());

        QrCodeActNew2 again = Robolectric.buildActivity(QrCodeActNew2.class).setup().get();
        again.onBarcodeDecoded(rent);
        FirstRunTest.waitForText(again, again.getString(R.string.books_lent_out));
    }
}
