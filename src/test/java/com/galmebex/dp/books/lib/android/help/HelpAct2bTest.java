/*
 * Drives the help activity under Robolectric. It builds the activity and waits for "Skip" on the
 * first page, then moves the pager to items 1, 2 and 3. After that it waits for "Start now",
 * clicks its card and checks that the activity is finishing.
 */
package com.galmebex.dp.books.lib.android.help;

import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmebex.dp.books.lib.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The help pages page through to "Start now", which closes them. */
@RunWith(RobolectricTestRunner.class)
public class HelpAct2bTest {

    @Test
    public void helpPagesPageThroughAndClose() throws Exception {
        HelpAct2b help = Robolectric.buildActivity(HelpAct2b.class).setup().get();
        waitForText(help, "Skip");
        for (int page = 1; page < 4; page++) {
            print("HelpAct2b", help);
            help.pager.setCurrentItem(page);
            // A simulated second on the paused main looper lets the page change's scheduled work
            // run before the next item is set or "Start now" is searched for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        waitForText(help, "Start now");
        print("HelpAct2b", help);
        help.findViewById(R.id.cvStartNow).performClick();
        assertTrue(help.isFinishing());
    }
}
