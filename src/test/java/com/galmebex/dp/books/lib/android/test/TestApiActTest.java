package com.galmebex.dp.books.lib.android.test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galmebex.dp.books.lib.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import libserver.LibraryServer;

/** The API test screen, started by its intent: its buttons call the requests they name and log the replies. */
@RunWith(RobolectricTestRunner.class)
public class TestApiActTest {

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dana-D")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void buttonsReachTheServerAndLogTheReplies() throws Exception {
        LibraryServer.start();
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), TestApiAct2b.class.getName());
        TestApiAct2b act = Robolectric.buildActivity(TestApiAct2b.class, intent).setup().get();
        act.findViewById(R.id.tvGetLibData1).performClick();
        act.findViewById(R.id.tvGetLibUnion).performClick();
        act.findViewById(R.id.tvSearchBookData).performClick();
        act.findViewById(R.id.tvGetThemeData3Kt).performClick();
        String[] replies = {"jsonLibData1 = ", "PrvHttpApiGetLibUnion1Caller.onResult(): lib = ",
                "jsonSearchBookData = ", "PrvHttpApiGetThemeData3Caller.onResult(): prod = "};
        for (String reply : replies) {
            for (int i = 0; i < 200 && !logged(reply); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(reply, logged(reply));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
