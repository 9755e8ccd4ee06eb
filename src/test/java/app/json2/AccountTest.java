package app.json2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import libserver.LibraryServer;

/**
 * The sync records of a book as the server's MobileSync "select" lists them, read by the app's
 * model; the newest record still in force is the one the reader resumes from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountTest {
    private static String cookie;

    /** One call to the server as the sync client makes it, keeping the login's cookie. */
    public static String call(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        String text = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) cookie = set.substring(0, set.indexOf(';'));
        return text;
    }

    public static String sync(String book, String query) throws Exception {
        return call("https://reading.library.example/Reading2CAPI/MobileSync?" + book + "&" + query, null);
    }

    private static String sync(String query) throws Exception {
        return sync("type=b&items_id=100101", query);
    }

    /** A fresh server state (other tests sync the same book) and a new login. */
    public static void login() throws Exception {
        LibraryServer.reset();
        cookie = null;
        call("https://api.library.example/libService/user/login/citylib/1", "account=reader01&pw=pass1234&uuid=sync-dev");
    }

    @Test
    public void theLatestRecordInForceIsPickedFromTheServersList() throws Exception {
        login();
        sync("action=sync&timestamp=100&start_location=a&end_location=a");
        String newest = new JSONObject(sync("action=sync&timestamp=300&start_location=c&end_location=c")).getString("s_id");
        sync("action=sync&timestamp=200&start_location=b&end_location=b");
        sync("action=delete&timestamp=400&s_id=" + newest);

        Account a = new Account();
        a.fromJson(new JSONObject(sync("action=select&lastupdate_time=0")));
        assertTrue(a.isSuccess());
        assertEquals("reader01", a.account);
        assertEquals("100101", a.itemsId);
        assertEquals(3, a.dataList.size());
        Account.Entry latest = a.dataList.getLatestActive();
        assertEquals("200", latest.appTimestamp);
        assertEquals("b", latest.startLocation);
    }
}
