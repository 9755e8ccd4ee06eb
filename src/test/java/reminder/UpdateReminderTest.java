package reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import libserver.LibraryServer;

/** The update reminder MainAct2b runs at start against the server's version config (versionCode 32). */
@RunWith(RobolectricTestRunner.class)
public class UpdateReminderTest {

    @Test
    public void olderVersionShowsTheServersUpdateText() throws Exception {
        // The app is 32 like the seed's config, so the server gets a copy of the seed that offers 33;
        // a skipped older version (31) doesn't hide it.
        Path seed = Path.of(System.getProperty("libserver.seed", "stubs/server/seed.txt"));
        Path newer = Files.createTempFile("seed", ".txt");
        Files.writeString(newer, Files.readString(seed).replace("versionCode=32", "versionCode=33"));
        System.setProperty("libserver.seed", newer.toString());
        LibraryServer.reset();
        System.setProperty("libserver.seed", seed.toString());
        RuntimeEnvironment.getApplication().getSharedPreferences("reminderData", Context.MODE_PRIVATE)
                .edit().putInt("reminderVersion", 31).commit();
        MainAct2b main = Robolectric.buildActivity(MainAct2b.class).setup().get();
        DialogFragment dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("updateReminder");
            Thread.sleep(50);
        }
        assertNotNull(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = dialog.getDialog().findViewById(R.id.reminder_title);
        TextView body = dialog.getDialog().findViewById(R.id.reminder_content);
        assertTrue(dialog.getDialog().isShowing());
        assertTrue("版本更新".contentEquals(title.getText()));
        assertTrue("已有新版本，建議更新。".contentEquals(body.getText()));

        // "Don't remind me" records the offered version as the new baseline.
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(33, main.getSharedPreferences("reminderData", Context.MODE_PRIVATE).getInt("reminderVersion", 0));
    }

    @Test
    public void skippedOlderVersionDoesNotOfferTheInstalledOne() throws Exception {
        LibraryServer.start();
        // 31 was skipped before the app was updated to 32, the version the server's config offers.
        RuntimeEnvironment.getApplication().getSharedPreferences("reminderData", Context.MODE_PRIVATE)
                .edit().putInt("reminderVersion", 31).commit();
        MainAct2b main = Robolectric.buildActivity(MainAct2b.class).setup().get();
        for (int i = 0; i < 200 && main.updateReminder.config == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(main.updateReminder.config);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("updateReminder"));
    }

    /** Back to the seed's own config for the tests after this one. */
    @After
    public void resetServer() {
        LibraryServer.reset();
    }
}
