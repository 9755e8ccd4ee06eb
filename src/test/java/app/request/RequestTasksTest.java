package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.library2.LibraryDetail;
import app.util3.AppContext;
import base.BaseActivity;
import libserver.LibraryServer;

/** The app's own request tasks against the replacement server, as the screens start them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestTasksTest {
    /** A screen to hold the tasks' context (every BaseActivity of the build is abstract). */
    public static class Host extends BaseActivity<AppContext> {
    }

    private Host host;
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        LibraryServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = Robolectric.buildActivity(Host.class).get();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void libDataFetchesOneLibraryOrReportsTheServersError() {
        LibDataTask.LibDataListener l = new LibDataTask.LibDataListener() {
            @Override public void onSuccess(LibraryDetail data) { got.add(data); }
            @Override public void onError2(int code, String msg) { got.add(code + ":" + msg); }
        };
        LibDataTask.fetchLibData(host, "citylib", l);
        LibDataTask.fetchLibData(host, "nolib", l);
        settle();
        LibraryDetail d = (LibraryDetail) got.get(0);
        assertEquals("城市公共圖書館", d.libName);
        assertEquals(1, d.authList.size());
        assertEquals("404:查無此圖書館", got.get(1));
    }
}
