/*
 * Drives the main screen's search bar against the local library server. It opens citylib's store,
 * taps the title bar's search icon, types a keyword and sends the search editor action, then
 * checks the book list. A second keyword widens the results. Tapping a result must start
 * BookDtlAct2b for that book, whose items id is then checked.
 */
package app.booksearch;

import static app.store.sort.StoreTest.click;
import static app.store.sort.StoreTest.next;
import static app.store.sort.StoreTest.openCityLib;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.shows;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's search over the selected library's books. */
@RunWith(RobolectricTestRunner.class)
public class BookSearchViewTest {

    @Test
    public void keywordShowsTheServersResultsAndOpensOne() throws Exception {
        MainAct2b main = openCityLib();
        click(main.findViewById(R.id.rlStoreTitle).findViewById(R.id.ivSearch));
        EditText et = main.findViewById(R.id.rlSearch).findViewById(R.id.etSearch);
        // Both words of the keyword reach the server: "by Train" finds 歐洲火車行 (Europe by Train)
        // and not 山海慢旅行 (Slow Travels by Sea and Mountain).
        et.setText("by Train");
        // Setting the text alone is not what the test relies on; the query is sent through the
        // editor action, the way a keyboard's search key sends it.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(main, "歐洲火車行");
        // This check looks only inside the book list, so the same title showing elsewhere on the
        // screen cannot fail it.
        assertFalse(shows(main.findViewById(R.id.rlBookList), "山海慢旅行"));
        et.setText("旅行");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(main, "山海慢旅行");
        print("MainAct2b search", main);
        // waitForText is called again here only to get the row's view to click.
        click(waitForText(main, "山海慢旅行"));
        BookDtlAct2b dtl = next(main, BookDtlAct2b.class);
        waitForText(dtl, "林山海");
        print("BookDtlAct2b", dtl);
        // 100101 is the items id the other tests use to open this same title directly.
        assertEquals(100101, dtl.itemsId);
    }
}
