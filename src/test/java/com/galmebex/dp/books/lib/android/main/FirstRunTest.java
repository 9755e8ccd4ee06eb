package com.galmebex.dp.books.lib.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.help.HelpAct2b;
import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import libserver.LibraryServer;

/**
 * A fresh install's first run, as the launcher starts it: the main screen finds no library,
 * the first-run screen shows the help pages, Go opens the library picker with the server's
 * libraries, and picking one shows that library's store on the main screen. Each screen's
 * texts are printed, so `mvn test -Dtest=FirstRunTest` is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void pickingALibraryOnFirstRunOpensItsStore() throws Exception {
        LibraryServer.start();
        ActivityController<MainAct2b> mainCtl = Robolectric.buildActivity(MainAct2b.class).setup();
        MainAct2b main = mainCtl.get();
        print("MainAct2b", main);

        Intent firstIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(FirstOpenAct.class.getName(), firstIntent.getComponent().getClassName());
        FirstOpenAct firstOpen = Robolectric.buildActivity(FirstOpenAct.class, firstIntent).setup().get();
        assertEquals(HelpAct2b.class.getName(), shadowOf(firstOpen).getNextStartedActivity().getComponent().getClassName());
        print("FirstOpenAct", firstOpen);

        firstOpen.findViewById(R.id.tvGo).performClick();
        Intent selIntent = shadowOf(firstOpen).getNextStartedActivity();
        assertEquals(SelLibAct.class.getName(), selIntent.getComponent().getClassName());
        SelLibAct selLib = Robolectric.buildActivity(SelLibAct.class, selIntent).setup().get();
        waitForText(selLib, "城市公共圖書館");
        // the picker's pages are laid out anew once the list has come: pick from the settled page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView cityLib = waitForText(selLib, "城市公共圖書館");
        print("SelLibAct", selLib);

        View row = cityLib;
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selLib.isFinishing());
        shadowOf(firstOpen).receiveResult(selIntent, shadowOf(selLib).getResultCode(), shadowOf(selLib).getResultIntent());

        Intent back = shadowOf(firstOpen).getNextStartedActivity();
        assertNotNull(back);
        assertEquals(MainAct2b.class.getName(), back.getComponent().getClassName());
        mainCtl.newIntent(back);
        waitForText(main, "城市公共圖書館");
        print("MainAct2b", main);
        assertEquals("citylib", ((App) main.getApplication()).getHistoryLibList().get(0));
        assertTrue(shows(main.findViewById(R.id.rvDrawer), "城市公共圖書館"));
        // the title's drop-down opens once the title animations are over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.rlStoreTitle).findViewById(R.id.llSelLib).performClick();
        // the drop-down is laid out on a timer in real time
        for (int i = 0; i < 100 && !shows(main.findViewById(R.id.rvTitleLibList), "城市公共圖書館"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(shows(main.findViewById(R.id.rvTitleLibList), "城市公共圖書館"));
    }

    public static boolean shows(View list, String text) {
        for (TextView tv : texts(list, new ArrayList<>())) {
            if (text.contentEquals(tv.getText())) return true;
        }
        return false;
    }

    /** Runs the main looper (and the server's answers) until a view shows the text. */
    public static TextView waitForText(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (TextView tv : texts(activity.getWindow().getDecorView(), new ArrayList<>())) {
                if (text.contentEquals(tv.getText()) && tv.isShown()) return tv;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no view shows " + text);
    }

    public static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    public static void print(String screen, Activity activity) {
        StringBuilder shown = new StringBuilder("== " + screen + ":");
        for (TextView tv : texts(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (tv.isShown() && tv.getText().length() > 0) shown.append(" [").append(tv.getText()).append(']');
        }
        System.out.println(shown);
    }
}
