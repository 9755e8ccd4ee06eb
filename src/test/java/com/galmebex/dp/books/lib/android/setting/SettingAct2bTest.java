/*
 * Robolectric tests for the settings screen, started from the main screen's drawer or built
 * directly. Each test clicks rows, then reads the intent the screen started or the result it
 * finished with. Language changes are checked through the boolean "appLocChanged" extra of that
 * result. The last test hands the result back to the main screen and looks for the rebuilt main
 * screen among the resumed activities. The main looper is idled by hand between steps so that
 * posted work runs before the next check.
 */
package com.galmebex.dp.books.lib.android.setting;

import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.help.HelpAct2b;
import com.galmebex.dp.books.lib.android.login.LoginTest;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The settings screen from the drawer, and what its rows do. */
@RunWith(RobolectricTestRunner.class)
public class SettingAct2bTest {

    @Test
    public void settingsFromDrawerOpenTheirPages() throws Exception {
        MainAct2b main = LoginTest.openStore("城市公共圖書館");
        LoginTest.drawerRow(main, "Settings");
        // Gives the drawer's posted work a second of looper time before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingAct2b.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent, so the screen gets the same extras a real launch would
        // give it.
        SettingAct2b setting = Robolectric.buildActivity(SettingAct2b.class, intent).setup().get();
        waitForText(setting, "Settings");
        print("SettingAct2b", setting);
        assertEquals("1.0.32", ((TextView) setting.findViewById(R.id.tvVersion)).getText().toString());

        // Each started intent is read right after its click, so each one is paired with its row;
        // getNextStartedActivity takes intents from a queue in the order they were started.
        setting.findViewById(R.id.tvContactUs).performClick();
        Intent mail = shadowOf(setting).getNextStartedActivity();
        assertEquals("service@library.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.0.32"));
        setting.findViewById(R.id.tvTermsOfService).performClick();
        Intent terms = shadowOf(setting).getNextStartedActivity();
        // The terms page travels as a "url" extra, while the "more apps" row below puts its
        // address in the intent's data.
        assertEquals("https://terms.example/setting_terms_app/setting_terms_app.html", terms.getStringExtra("url"));
        setting.findViewById(R.id.tvMoreApp).performClick();
        assertEquals("https://apps.example/more", shadowOf(setting).getNextStartedActivity().getDataString());
        setting.findViewById(R.id.tvHelp).performClick();
        assertEquals(HelpAct2b.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // waitForText returns the view showing the text, so the language entry can be clicked as
        // soon as it appears.
        setting.findViewById(R.id.tvLang).performClick();
        waitForText(setting, "English").performClick();
        print("SettingAct2b", setting);
        assertEquals("en", setting.app.getLanguage());
        // The first back closes the language list and the settings rows show again, which "Contact
        // us" confirms; only the second back finishes the screen.
        setting.onBackPressed();
        waitForText(setting, "Contact us");
        setting.onBackPressed();
        assertTrue(setting.isFinishing());
        assertTrue(shadowOf(setting).getResultIntent().getBooleanExtra("appLocChanged", false));
    }

    /** A language picked before the screen is rebuilt (as on rotation) is still reported as changed on leaving. */
    @Test
    public void languageChangeIsReportedAfterTheScreenIsRebuilt() throws Exception {
        ActivityController<SettingAct2b> controller = Robolectric.buildActivity(SettingAct2b.class).setup();
        SettingAct2b setting = controller.get();
        setting.findViewById(R.id.tvLang).performClick();
        waitForText(setting, "English").performClick();
        // recreate() destroys the screen and builds a new instance. Backing out of that new
        // instance means the language flag has to survive the rebuild for the result check to
        // pass.
        setting = controller.recreate().get();
        setting.onBackPressed();
        waitForText(setting, "Contact us");
        setting.onBackPressed();
        assertTrue(setting.isFinishing());
        assertTrue(shadowOf(setting).getResultIntent().getBooleanExtra("appLocChanged", false));
    }

    /** Each language picked in the settings rebuilds the main screen in it; English brings the English texts back. */
    @Test
    public void languageChoiceRebuildsMainScreenInIt() throws Exception {
        MainAct2b main = LoginTest.openStore("城市公共圖書館");
        // The drawer row is found by its text, so each round has to use the settings label in the
        // language the app is shown in at that point. The first round uses the English label.
        String settings = "Settings";
        // Each row holds the name shown in the picker, the word for settings in that language, and
        // texts the rebuilt main screen should show.
        for (String[] lang : new String[][] {{"繁體中文", "設定", "電子書", "新書上架", "登入"},
                {"简体中文", "设置", "电子书", "新书上架", "登录"}, {"English", "Settings", "E-books", "New releases", "Log in"}}) {
            LoginTest.drawerRow(main, settings);
            Intent intent = shadowOf(main).getNextStartedActivity();
            SettingAct2b setting = Robolectric.buildActivity(SettingAct2b.class, intent).setup().get();
            setting.findViewById(R.id.tvLang).performClick();
            waitForText(setting, lang[0]).performClick();
            setting.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            setting.onBackPressed();
            // Delivers the settings result to the main screen as if the activity had returned to
            // it.
            shadowOf(main).receiveResult(intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            // the main screen is rebuilt: the new one is the resumed MainAct2b
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                // When more than one MainAct2b is resumed, the last one found is used.
                if (a instanceof MainAct2b) main = (MainAct2b) a;
            }
            // Starts at index 2 to skip the picker name and the settings label. In the first round
            // it waits for 電子書, 新書上架 and 登入.
            for (int i = 2; i < lang.length; i++) waitForText(main, lang[i]);
            print("MainAct2b", main);
            // The next round opens the drawer row by its new label, for example 設定 after picking
            // 繁體中文.
            settings = lang[1];
        }
    }
}
