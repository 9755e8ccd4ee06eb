package com.galmebex.dp.books.lib.android.store.lib;

import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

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

import app.library.LibraryItem;

/** Logging in to a union library: its members are listed, and the one picked gets the login. */
@RunWith(RobolectricTestRunner.class)
public class SelUnionLibActTest {

    @Test
    public void unionLoginListsMembersAndLogsInToPicked() throws Exception {
        MainAct2b main = LoginTest.openStore("聯盟圖書館", "區域聯盟圖書館");
        main.findViewById(R.id.rlStoreTitle).findViewById(R.id.tvLogin).performClick();
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(main).getNextStartedActivityForResult();
            Thread.sleep(50);
        }
        assertEquals(SelUnionLibAct.class.getName(), started.intent.getComponent().getClassName());
        SelUnionLibAct union = Robolectric.buildActivity(SelUnionLibAct.class, started.intent).setup().get();
        waitForText(union, "東區分館");
        View west = waitForText(union, "西區分館");
        print("SelUnionLibAct", union);
        west.performClick();
        shadowOf(main).receiveResult(started.intent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginAct2b.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("westlib", ((LibraryItem) login.intent.getSerializableExtra("simpLib")).uid);

        LoginAct2b loginAct = Robolectric.buildActivity(LoginAct2b.class, login.intent).setup().get();
        LoginTest.logIn(loginAct, "west01", "west1234");
        for (int i = 0; i < 200 && !loginAct.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(main).receiveResult(login.intent, shadowOf(loginAct).getResultCode(), shadowOf(loginAct).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        print("MainAct2b", main);
        assertFalse(main.findViewById(R.id.rlStoreTitle).findViewById(R.id.tvLogin).isShown());
    }
}
