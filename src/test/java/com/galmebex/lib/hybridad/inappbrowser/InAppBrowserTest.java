package com.galmebex.lib.hybridad.inappbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.setting.SettingAct2b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-app browser opening the URL the settings screen's terms row hands it, the links it hands to other apps, and its offline page. */
@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {

    @Test
    public void termsRowOpensItsPageInTheBrowser() throws Exception {
        SettingAct2b settings = Robolectric.buildActivity(SettingAct2b.class).setup().get();
        settings.findViewById(R.id.tvTermsOfService).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), open.getComponent().getClassName());

        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, open).setup().get();
        WebView page = browser.findViewById(R.id.wvWebView);
        assertEquals("https://terms.example/setting_terms_app/setting_terms_app.html", shadowOf(page).getLastLoadedUrl());

        // A store link opens the store app at the package its id names; a mail link hands its cc to the mail app.
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "https://play.google.com/store/apps/details?id=com.example.reader&hl=en"));
        assertEquals("market://details?id=com.example.reader", shadowOf(browser).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:service@library.example?cc=help@library.example"));
        assertArrayEquals(new String[] {"help@library.example"}, shadowOf(browser).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_CC));

        // With no connection, a page that fails gives way to the bundled offline page.
        shadowOf(browser.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", page.getUrl());
        assertEquals("file:///android_asset/html/offline/offline.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(browser.getAssets().open("html/offline/offline.html").readAllBytes()).contains("No network connection"));
        browser.findViewById(R.id.ivClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isFinishing());
    }
}
