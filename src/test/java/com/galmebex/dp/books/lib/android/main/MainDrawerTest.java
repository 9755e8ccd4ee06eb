package com.galmebex.dp.books.lib.android.main;

import static app.store.sort.StoreTest.openCityLib;
import static com.galmebex.dp.books.lib.android.bookdtl.BookDtlLoanTest.idle;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.shows;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.login.LoginTest;
import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The main screen's drawer and title drop-down: adding a library, switching libraries, the shelf page. */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

    /** Opens the drawer from the store title's menu button, taps the row that shows the text, and lets the drawer close. */
    static void tap(MainAct2b main, String text) {
        main.findViewById(R.id.rlStoreTitle).findViewById(R.id.ivMenu).performClick();
        slide(main);
        LoginTest.clickText(main.findViewById(R.id.rvDrawer), text);
        slide(main);
    }

    /** Draws the screen frame by frame: the drawer slides only as it is drawn. */
    static void slide(MainAct2b main) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    static String storeTitle(MainAct2b main) {
        return ((TextView) main.findViewById(R.id.rlStoreTitle).findViewById(R.id.tvLibName)).getText().toString();
    }

    /** Adds 東區分館 from the drawer, switches to citylib from the drawer and back from the title's drop-down, opens the shelf, and goes to citylib from the shelf title. */
    @Test
    public void drawerAddsALibrarySwitchesToAnotherAndOpensTheShelf() throws Exception {
        MainAct2b main = openCityLib();
        tap(main, "Add a library");
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        while (pick.requestCode != 9) pick = shadowOf(main).getNextStartedActivityForResult();
        SelLibAct sel = Robolectric.buildActivity(SelLibAct.class, pick.intent).setup().get();
        waitForText(sel, "城市公共圖書館");
        sel.findViewById(R.id.ivOpenSearch).performClick();
        ((EditText) sel.findViewById(R.id.etSearch)).setText("東區");
        sel.findViewById(R.id.ivSearch).performClick();
        waitForText(sel, "東區分館");
        LoginTest.clickText(sel.findViewById(R.id.select_library_search_fragment), "東區分館");
        shadowOf(main).receiveResult(pick.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        for (int i = 0; i < 200 && !storeTitle(main).equals("東區分館"); i++) idle();
        slide(main);
        print("MainAct2b eastlib", main);
        assertTrue(shows(main.findViewById(R.id.rvDrawer), "東區分館"));
        assertTrue(shows(main.findViewById(R.id.rvDrawer), "城市公共圖書館"));

        tap(main, "城市公共圖書館");
        for (int i = 0; i < 200 && !storeTitle(main).equals("城市公共圖書館"); i++) idle();
        waitForText(main, "旅遊");

        // the title's drop-down opens once the title animations are over; it is laid out on a real-time timer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.rlStoreTitle).findViewById(R.id.llSelLib).performClick();
        for (int i = 0; i < 100 && !shows(main.findViewById(R.id.rvTitleLibList), "東區分館"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        print("MainAct2b drop-down", main);
        LoginTest.clickText(main.findViewById(R.id.rvTitleLibList), "東區分館");
        for (int i = 0; i < 200 && !storeTitle(main).equals("東區分館"); i++) idle();
        assertEquals("東區分館", storeTitle(main));

        tap(main, "My bookshelf");
        waitForText(main, "All libraries");
        print("MainAct2b shelf", main);

        // the shelf title's go-to-library button lists the libraries; a row opens its store
        main.findViewById(R.id.rlShelfTitle).findViewById(R.id.ivGotoLib).performClick();
        LoginTest.clickText(main.findViewById(R.id.llGotoLibList), "城市公共圖書館");
        for (int i = 0; i < 200 && !storeTitle(main).equals("城市公共圖書館"); i++) idle();
        waitForText(main, "城市公共圖書館 主題書展");
    }
}
