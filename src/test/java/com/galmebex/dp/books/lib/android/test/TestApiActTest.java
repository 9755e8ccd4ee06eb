package com.galmebex.dp.books.lib.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galmebex.dp.books.lib.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.json2.AccountTest;
import libserver.LibraryServer;

/** The API test screen, started by its intent: its buttons call the requests they name and log the replies. */
@RunWith(RobolectricTestRunner.class)
public class TestApiActTest {

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    static TestApiAct2b open() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), TestApiAct2b.class.getName());
        return Robolectric.buildActivity(TestApiAct2b.class, intent).setup().get();
    }

    /** Presses a button and waits for the log line of its reply. */
    static void press(TestApiAct2b act, int button, String tag, String reply) throws Exception {
        act.findViewById(button).performClick();
        for (int i = 0; i < 200 && !logged(tag, reply); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(reply, logged(tag, reply));
    }

    static JSONObject server(String url, String body) throws Exception {
        return new JSONObject(AccountTest.call(url, body));
    }

    /** The due date of reader01's loan as the server lists it, asked with the test's own login (AccountTest's cookie). */
    static long due() throws Exception {
        JSONObject data = server("https://library.example/libService/M/getUserData", null).getJSONObject("data");
        return data.getJSONArray("lend").getJSONObject(0).getJSONArray("book").getJSONObject(0).getLong("notafter_ts");
    }

    /**
     * The catalogue buttons log the server's replies (the union list parsed). After a login,
     * registering the device keeps the session, renewing moves the loan's due date, and the
     * user-data update keeps the password it sends and the e-mail.
     */
    @Test
    public void buttonsReachTheServerAndChangeItsState() throws Exception {
        LibraryServer.reset();
        TestApiAct2b act = open();
        press(act, R.id.tvGetLibData1, "Dana-D", "jsonLibData1 = ");
        press(act, R.id.tvGetLibUnion, "Dana-D", "PrvHttpApiGetLibUnion1Caller.onResult(): lib = ");
        press(act, R.id.tvGetLibUnion1Kt, "Sam-T", "Union = {unionlib, ");
        press(act, R.id.tvSearchBookData, "Dana-D", "jsonSearchBookData = ");
        press(act, R.id.tvGetThemeData3Kt, "Dana-D", "PrvHttpApiGetThemeData3Caller.onResult(): prod = ");
        press(act, R.id.tvLogin, "Dana-D", "mDispId = ");
        press(act, R.id.tvDevMgmtReg, "Dana-D", "checkData = {citylib, Y}");
        press(act, R.id.tvLendOut, "Dana-D", "jsonLendOut = ");
        String login = "https://api.library.example/libService/user/login/citylib/1", form = "account=reader01&pw=pass1234&uuid=api-test";
        server(login, form);
        long due = due();
        press(act, R.id.tvRenewBookKt, "Dana-D", "jsonRenewBook = ");
        assertTrue(due() > due);
        press(act, R.id.tvUpdUserData, "Dana-D", "jsonUpdUserData = ");
        assertEquals(200, server(login, form).getInt("status"));
        String mail = server("https://api.library.example/libService/user/findPw/citylib", "account=reader01").getString("msg");
        assertTrue(mail, mail.endsWith("r***@mail.example"));
        assertNull(ShadowToast.getTextOfLatestToast());
        LibraryServer.reset(); // other tests borrow the same book
    }
}
