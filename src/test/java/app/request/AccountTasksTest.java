package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.api2.IntApiPara;
import app.api2.StringApiPara;
import app.library2.AuthTokenData;
import app.library2.CheckResult;
import app.library2.ConfigBase;
import app.library2.LibraryBookList;
import app.model2.CacheHolder;
import app.model2.StringPair;
import libserver.LibraryServer;

/** Logging in, the device list, lending history and password mail, as the login and account screens run them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountTasksTest {
    private RequestTasksTest.Host host;
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        LibraryServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = Robolectric.buildActivity(RequestTasksTest.Host.class).get();
    }

    private Object next() {
        shadowOf(Looper.getMainLooper()).idle();
        return got.remove(0);
    }

    /** Logs reader01 in on a device; returns the library cookie value that LoginTask kept. */
    private String login(String uuid) {
        LoginTask.startLogin(host, "citylib", 1, "reader01", "pass1234", uuid, new LoginTask.LoginListener() {
            @Override public void onError(int code, String message) { got.add(code + ":" + message); }
            @Override public void onSuccess(AuthTokenData result, CacheHolder cookies) { got.add(result); got.add(cookies); }
        });
        AuthTokenData token = (AuthTokenData) next();
        StringPair cookie = (StringPair) ((CacheHolder) got.remove(0)).defaults.get(0);
        assertEquals("王小明", token.displayId);
        assertEquals("citylib", cookie.key);
        assertEquals(token.token, cookie.value);
        return cookie.value;
    }

    private StringApiPara devices(String action, String uuid, String cookie) {
        StringApiPara p = new StringApiPara(action, uuid);
        p.libUidList.add("citylib");
        p.acctList.add("reader01");
        p.m2bUm2List.add(cookie);
        return p;
    }

    private final DeviceManagementTask.DeviceManagementListener deviceListener = new DeviceManagementTask.DeviceManagementListener() {
        @Override public void onError(int code, String message) { got.add(code + ":" + message); }
        @Override public void onSuccess(CheckResult result) { got.add(result); }
    };

    @Test
    public void loginKeepsTheLibraryCookieAndTheDeviceCanBeCheckedAndRemoved() {
        String cookie = login("dev-1");
        DeviceManagementTask.startManagement(host, devices("check", "dev-1", cookie), deviceListener);
        assertTrue(((CheckResult) next()).checks.isRegistered("citylib"));
        DeviceManagementTask.startManagement(host, devices("delete", "dev-1", cookie), deviceListener);
        assertEquals(List.of("citylib"), ((CheckResult) next()).extra);
        // the removed device's session has ended: a check lists the library to log out
        DeviceManagementTask.startManagement(host, devices("check", "dev-1", cookie), deviceListener);
        CheckResult after = (CheckResult) next();
        assertFalse(after.checks.isRegistered("citylib"));
        assertEquals(List.of("citylib"), after.extra);
    }

    @Test
    public void loginErrorsCarryTheServersStatusAndMessage() {
        LoginTask.startLogin(host, "citylib", 1, "reader01", "wrong", "dev-2", new LoginTask.LoginListener() {
            @Override public void onError(int code, String message) { got.add(code + ":" + message); }
            @Override public void onSuccess(AuthTokenData result, CacheHolder cookies) { got.add(result); }
        });
        assertEquals("401:帳號或密碼錯誤", next());
    }

    @Test
    public void mismatchedDeviceListsSendNothing() {
        StringApiPara p = devices("check", "dev-3", "x");
        p.acctList.add("extra");
        DeviceManagementTask.startManagement(host, p, deviceListener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());
    }

    @Test
    public void lendHistoryListsTheAccountsLoansNewestFirst() throws Exception {
        String cookie = login("dev-4");
        lend(cookie, 100102);
        lend(cookie, 100104);
        IntApiPara q = new IntApiPara(0);
        q.libUidList.add("citylib");
        q.acctList.add("reader01");
        q.m2bUm2List.add(cookie);
        LendHistoryTask.LendHistoryListener l = new LendHistoryTask.LendHistoryListener() {
            @Override public void onPageLoaded(LibraryBookList bookList, boolean hasNext, int loadedCount, IntApiPara query) {
                got.add(bookList); got.add(hasNext); got.add(loadedCount);
            }
            @Override public void onError(int code, String message) { got.add(code + ":" + message); }
        };
        LendHistoryTask.fetchLendHistory(host, q, 0, l);
        LibraryBookList list = (LibraryBookList) next();
        assertEquals(false, got.remove(0));
        assertEquals(2, got.remove(0));
        assertEquals(100104, ((LibraryBookList.LibraryBookInfo) list.books.get(0)).itemId);
        assertEquals("歐洲火車行", ((LibraryBookList.LibraryBookInfo) list.books.get(1)).bookName);
        assertEquals(1, q.version);

        IntApiPara stale = new IntApiPara(0);
        stale.libUidList.add("citylib");
        stale.acctList.add("reader01");
        stale.m2bUm2List.add("expired");
        LendHistoryTask.fetchLendHistory(host, stale, 0, l);
        assertEquals("500:登入逾時，請重新登入", next());
    }

    /** Borrows a book as another client of the server would (the app's lend task is not in the build yet). */
    private static void lend(String cookie, int iid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.library.example/libService/user/lendOut/citylib").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "2Bum2Tk_citylib=" + cookie);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("account=reader01&bookuid=citylib&iid=" + iid + "&isp=N&sort=B").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();
        Thread.sleep(5);
    }

    @Test
    public void passwordMailGoesOnlyToAnAccountWithAnAddress() {
        FindPasswordTask.FindPasswordListener l = new FindPasswordTask.FindPasswordListener() {
            @Override public void onError(int code, String message) { got.add(code + ":" + message); }
            @Override public void onSuccess(ConfigBase result) { got.add(result.message); }
        };
        FindPasswordTask.startFindPassword(host, "citylib", "reader01", l);
        assertEquals("密碼重設信已寄至 r***@mail.example", next());
        FindPasswordTask.startFindPassword(host, "citylib", "reader02", l);
        assertEquals("403:此帳號未設定電子郵件，請洽圖書館", next());
    }
}
