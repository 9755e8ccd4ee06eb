/*
 * Opens book detail pages from citylib's store the way a user does and checks what they show. One
 * book is reached from the New releases row's covers, and one magazine from a category page, whose
 * Past issues link leads to the catalogue of its issues. openFromCategory goes from a category on
 * the current store page through CateDtlAct2b to the detail page. Both tests reuse StoreTest's
 * helpers to click and to follow started activities.
 */
package com.galmebex.dp.books.lib.android.bookdtl;

import static app.store.sort.StoreTest.click;
import static app.store.sort.StoreTest.find;
import static app.store.sort.StoreTest.next;
import static app.store.sort.StoreTest.openCityLib;
import static app.store.sort.StoreTest.page;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import android.webkit.WebView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.booklist.MagPassCatalogAct2b;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.dp.books.lib.android.store.catedtl.CateDtlAct2b;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A book's detail page opened from the store, and a magazine's past issues from it. */
@RunWith(RobolectricTestRunner.class)
public class BookDtlAct2bTest {

    /**
     * The current store page must already hold the category, for example after switching to the
     * E-magazines tab.
     */
    private static BookDtlAct2b openFromCategory(MainAct2b main, String category, String book) throws Exception {
        click(find(page(main), category));
        CateDtlAct2b cate = next(main, CateDtlAct2b.class);
        waitForText(cate, book);
        // The search is limited to the category's book list, so the tap lands on the book's row.
        click(find(cate.findViewById(R.id.rvBookList), book));
        return next(cate, BookDtlAct2b.class);
    }

    @Test
    public void bookOfAStoreRowShowsItsFields() throws Exception {
        MainAct2b main = openCityLib();
        // The section's row is the title's grandparent, which holds the horizontal cover list.
        View row = (View) find(page(main), "New releases").getParent().getParent();
        RecyclerView covers = row.findViewById(R.id.rvHorBookList);
        // the row opens with a height animation that the test doesn't run: lay its covers out
        covers.measure(0, 0);
        // A 2000 by 1000 layout gives the list room to lay out at least two covers, so child 1
        // exists.
        covers.layout(0, 0, 2000, 1000);
        // Child 1 is the second cover, which is expected to be the title checked below.
        click(covers.getChildAt(1));
        BookDtlAct2b dtl = next(main, BookDtlAct2b.class);
        waitForText(dtl, "林山海");
        print("BookDtlAct2b", dtl);
        waitForText(dtl, "山海慢旅行");
        waitForText(dtl, "晨光出版");
        // The description is shown in a WebView, the first child of rlWebView, so it is checked
        // through the HTML last loaded into it rather than through a TextView.
        WebView description = (WebView) ((ViewGroup) dtl.findViewById(R.id.rlWebView)).getChildAt(0);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("走訪島嶼山海之間"));
    }

    @Test
    public void magazineDetailOpensItsPastIssues() throws Exception {
        MainAct2b main = openCityLib();
        click(waitForText(main, "E-magazines"));
        BookDtlAct2b dtl = openFromCategory(main, "風格時尚", "城市風格月刊");
        waitForText(dtl, "風格雜誌社");
        waitForText(dtl, "Past issues");
        print("BookDtlAct2b", dtl);
        // llBtmBookList1 is the first bottom list, which on this magazine's page is expected to be
        // Past issues.
        click(dtl.findViewById(R.id.llBtmBookList1).findViewById(R.id.tvMore));
        MagPassCatalogAct2b past = next(dtl, MagPassCatalogAct2b.class);
        waitForText(past, "城市風格月刊");
        print("MagPassCatalogAct2b", past);
        // both issues of the title: May's and June's
        assertEquals(2, texts(past.findViewById(R.id.rvBookList), new ArrayList<>()).stream()
                .filter(tv -> "城市風格月刊".contentEquals(tv.getText())).count());
    }
}
