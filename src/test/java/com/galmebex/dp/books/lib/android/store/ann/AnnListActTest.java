/*
 * One test opens the city library's store and taps the bell in the store title. It then builds the
 * announcement list from the intent that tap started and waits for two announcements. Clicking a
 * theme announcement starts a MainAct2b, which is built and must show the theme's name.
 */
package com.galmebex.dp.books.lib.android.store.ann;

import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.login.LoginTest;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store title's bell lists the library's announcements; a theme announcement opens the store at its theme. */
@RunWith(RobolectricTestRunner.class)
public class AnnListActTest {

    @Test
    public void bellListsLibraryAnnouncements() throws Exception {
        MainAct2b main = LoginTest.openStore("城市公共圖書館");
        // The bell is looked up inside the store title view.
        main.findViewById(R.id.rlStoreTitle).findViewById(R.id.ivNotif).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AnnListAct.class.getName(), intent.getComponent().getClassName());
        AnnListAct ann = Robolectric.buildActivity(AnnListAct.class, intent).setup().get();
        waitForText(ann, "系統維護公告");
        waitForText(ann, "借閱規則說明");
        print("AnnListAct", ann);
        // The click target is searched by its text across the screen's whole decor view.
        LoginTest.clickText(ann.getWindow().getDecorView(), "夏日閱讀主題書展");
        Intent next = shadowOf(ann).getNextStartedActivity();
        assertEquals(MainAct2b.class.getName(), next.getComponent().getClassName());
        MainAct2b theme = Robolectric.buildActivity(MainAct2b.class, next).setup().get();
        waitForText(theme, "夏日閱讀");
        print("MainAct2b", theme);
    }
}
