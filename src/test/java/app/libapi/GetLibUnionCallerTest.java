package app.libapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.library3.LibraryList;
import app.library3.LibraryListResponse;
import app.request.RequestTasksTest;
import libserver.LibraryServer;

/** A union library's member list, fetched by the app's coroutine API caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GetLibUnionCallerTest {
    private final List<String> got = new ArrayList<>();

    private final GetLibUnionCaller.GetLibUnionCallback callback = new GetLibUnionCaller.GetLibUnionCallback() {
        @Override public void onUnionLoaded(LibraryListResponse union) {
            StringBuilder sb = new StringBuilder();
            for (Object o : union.libraries) sb.append(((LibraryList.Library) o).uid).append(' ');
            got.add(sb.toString().trim());
        }
        @Override public void handleCanceled(int code, String msg) { got.add(code + ":" + msg); }
        @Override public void logInfo(String msg) { got.add("cancelled " + msg); }
    };

    private String await() throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got.remove(0);
    }

    @Test
    public void membersOfAUnionOrTheServersRefusal() throws Exception {
        LibraryServer.start();
        RequestTasksTest.Host host = Robolectric.buildActivity(RequestTasksTest.Host.class).get();
        GetLibUnionCaller.fetchUnion(host, "unionlib", callback);
        assertEquals("eastlib westlib", await());
        GetLibUnionCaller.fetchUnion(host, "citylib", callback);
        assertEquals("404:查無此聯盟", await());
    }
}
