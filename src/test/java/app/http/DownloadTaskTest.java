package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.model.Tagged;
import libserver.LibraryServer;

/** Cover and logo images, downloaded into memory the way the cover loaders subclass the task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadTaskTest {
    private byte[] received;

    private final DownloadTask<Context> task = new DownloadTask<Context>(null) {
        @Override public void onDataReceived(byte[] bytes) { received = bytes; }
    };

    @Before
    public void setUp() {
        LibraryServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void aCoverArrivesWholeAndAMissingOneIsAnError() throws Exception {
        Tagged ok = task.execute("https://books.example/img/cover/100101.png").get();
        assertEquals(1, ok.id);
        assertEquals("PNG", new String(Arrays.copyOfRange(received, 1, 4), StandardCharsets.US_ASCII));
        assertEquals(0x49454E44, java.nio.ByteBuffer.wrap(received, received.length - 8, 4).getInt()); // IEND: nothing cut off

        received = null;
        DownloadTask<Context> missing = new DownloadTask<Context>(null) {
            @Override public void onDataReceived(byte[] bytes) { received = bytes; }
        };
        Tagged err = missing.execute("https://books.example/img/cover/999999.png").get();
        assertEquals(-1, err.id);
        assertEquals("Server returned HTTP 404 Error", err.label);
        assertNull(received);
    }
}
