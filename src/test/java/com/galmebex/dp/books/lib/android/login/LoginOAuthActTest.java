package com.galmebex.dp.books.lib.android.login;

import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import libserver.LibraryServer;

/**
 * A library whose one login method is OAuth: picking it opens the OAuth page, and the
 * library's success page logs it in. Robolectric's WebView loads no pages, so the test plays
 * the browser's part: it posts the login form to the server and hands the server's cookies
 * and success redirect to the app's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOAuthActTest {

    @Test
    public void closedLibraryLogsInThroughOAuthPage() throws Exception {
        LibraryServer.start();
        SelLibAct selLib = Robolectric.buildActivity(SelLibAct.class).setup().get();
        waitForText(selLib, "大專院校");
        LoginTest.clickText(selLib.findViewById(R.id.select_library_tablayout), "大專院校");
        View row = waitForText(selLib, "大學圖書館");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        Intent intent = shadowOf(selLib).getNextStartedActivity();
        assertEquals(LoginOAuthAct.class.getName(), intent.getComponent().getClassName());
        LoginOAuthAct oauth = Robolectric.buildActivity(LoginOAuthAct.class, intent).setup().get();
        WebView web = oauth.findViewById(R.id.wvLoginOAuth);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("unilib," + oauth.app.getUuid(), page.getQueryParameter("state"));

        // the browser: the form page, then its post, which sets the cookies and redirects
        HttpURLConnection get = (HttpURLConnection) new URL(page.toString()).openConnection();
        assertEquals(200, get.getResponseCode());
        HttpURLConnection post = (HttpURLConnection) new URL("https://api.library.example/libService/oauth/login").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("lib=unilib&authId=" + page.getQueryParameter("authId") + "&state=" + Uri.encode(page.getQueryParameter("state"))
                    + "&account=s1234567&pw=campus99").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        List<String> cookies = post.getHeaderFields().get("Set-Cookie");
        for (String cookie : cookies) CookieManager.getInstance().setCookie("https://api.library.example", cookie);
        String success = "https://api.library.example" + post.getHeaderField("Location");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, success));

        assertTrue(oauth.isFinishing());
        assertTrue(oauth.app.isLoggedIn("unilib"));
        selLib.onActivityResult(0, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selLib.isFinishing());
    }
}
