/*
 * One test starts the test library server and builds the library picker directly. It waits for the
 * full list, searches for "分館" and checks that only branch libraries are listed. Picking the east
 * branch must then finish the picker with that library as its result.
 */
package com.galmebex.dp.books.lib.android.store.lib;

import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.shows;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.login.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.library.LibraryItem;
import libserver.LibraryServer;

/** The library picker's search lists the libraries whose names match, and picks one. */
@RunWith(RobolectricTestRunner.class)
public class SelLibActTest {

    @Test
    public void searchFindsLibrariesByName() throws Exception {
        // The server is started before the picker is built, because the test waits for the
        // picker's list right after setup.
        LibraryServer.start();
        SelLibAct selLib = Robolectric.buildActivity(SelLibAct.class).setup().get();
        waitForText(selLib, "城市公共圖書館");
        selLib.findViewById(R.id.ivOpenSearch).performClick();
        ((EditText) selLib.findViewById(R.id.etSearch)).setText("分館");
        selLib.findViewById(R.id.ivSearch).performClick();
        // Runs the work that the search click posted before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        View results = selLib.findViewById(R.id.select_library_search_fragment);
        waitForText(selLib, "西區分館");
        print("SelLibAct", selLib);
        // The main library is shown in the full list but not among these search results.
        assertFalse(shows(results, "城市公共圖書館"));
        LoginTest.clickText(results, "東區分館");
        assertTrue(selLib.isFinishing());
        // The picked library comes back as a LibraryItem under "simpLib"; the east branch's uid is
        // "eastlib".
        assertEquals("eastlib", ((LibraryItem) shadowOf(selLib).getResultIntent().getSerializableExtra("simpLib")).uid);
    }
}
