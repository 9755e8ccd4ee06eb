package com.galmebex.dp.books.lib.android.setting;

import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.help.HelpAct2b;
import com.galmebex.dp.books.lib.android.login.LoginTest;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The settings screen from the drawer, and what its rows do. */
@RunWith(RobolectricTestRunner.class)
public class SettingAct2bTest {

    @Test
    public void settingsFromDrawerOpenTheirPages() throws Exception {
        MainAct2b main = LoginTest.openStore("城市公共圖書館");
        LoginTest.drawerRow(main, "Settings");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingAct2b.class.getName(), intent.getComponent().getClassName());
        SettingAct2b setting = Robolectric.buildActivity(SettingAct2b.class, intent).setup().get();
        waitForText(setting, "Settings");
        print("SettingAct2b", setting);
        assertEquals("1.0.32", ((TextView) setting.findViewById(R.id.tvVersion)).getText().toString());

        setting.findViewById(R.id.tvContactUs).performClick();
        Intent mail = shadowOf(setting).getNextStartedActivity();
        assertEquals("service@library.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.0.32"));
        setting.findViewById(R.id.tvTermsOfService).performClick();
        Intent terms = shadowOf(setting).getNextStartedActivity();
        assertEquals("https://terms.example/setting_terms_app/setting_terms_app.html", terms.getStringExtra("url"));
        setting.findViewById(R.id.tvMoreApp).performClick();
        assertEquals("https://apps.example/more", shadowOf(setting).getNextStartedActivity().getDataString());
        setting.findViewById(R.id.tvHelp).performClick();
        assertEquals(HelpAct2b.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        setting.findViewById(R.id.tvLang).performClick();
        waitForText(setting, "English").performClick();
        print("SettingAct2b", setting);
        assertEquals("en", setting.app.getLanguage());
        setting.onBackPressed();
        waitForText(setting, "Contact us");
        setting.onBackPressed();
        assertTrue(setting.isFinishing());
        assertTrue(shadowOf(setting).getResultIntent().getBooleanExtra("appLocChanged", false));
    }
}
