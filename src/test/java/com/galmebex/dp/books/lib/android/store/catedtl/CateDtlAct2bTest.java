/*
 * Tests for a store category's page. Both tests share openTravel, which uses StoreTest helpers to
 * open the city library's store, click the travel category and take the CateDtlAct2b that the
 * click started. Each test then narrows the list to one sub-category and checks that the other
 * book is gone.
 */
package com.galmebex.dp.books.lib.android.store.catedtl;

import static app.store.sort.StoreTest.click;
import static app.store.sort.StoreTest.find;
import static app.store.sort.StoreTest.next;
import static app.store.sort.StoreTest.openCityLib;
import static app.store.sort.StoreTest.page;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.shows;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.readlib.v3.view.TagList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A store category's page: its sub-categories as tags over the category's books. */
@RunWith(RobolectricTestRunner.class)
public class CateDtlAct2bTest {

    /**
     * Waits for both travel books before returning. This way each later check for a missing book
     * compares against a list that was known to be full.
     */
    private static CateDtlAct2b openTravel() throws Exception {
        MainAct2b main = openCityLib();
        click(find(page(main), "旅遊"));
        CateDtlAct2b cate = next(main, CateDtlAct2b.class);
        waitForText(cate, "山海慢旅行");
        waitForText(cate, "歐洲火車行");
        print("CateDtlAct2b", cate);
        return cate;
    }

    @Test
    public void subCategoryTagShowsOnlyItsBooks() throws Exception {
        CateDtlAct2b cate = openTravel();
        click(waitForText(cate, "海外旅遊"));
        waitForText(cate, "歐洲火車行");
        print("CateDtlAct2b 海外旅遊", cate);
        // Absence is checked only after the remaining book has appeared, so an empty list that is
        // still loading cannot pass the check.
        assertFalse(shows(cate.findViewById(R.id.rvBookList), "山海慢旅行"));
    }

    @Test
    public void fastViewPicksASubCategory() throws Exception {
        CateDtlAct2b cate = openTravel();
        TagList tags = cate.findViewById(R.id.tlTagList);
        // The first child of the tag strip opens the fast view that the next lookup reads.
        click(tags.container.getChildAt(0));
        View fastView = cate.findViewById(R.id.vvpFastView);
        print("CateDtlAct2b fast view", cate);
        click(find(fastView, "國內旅遊"));
        waitForText(cate, "山海慢旅行");
        print("CateDtlAct2b 國內旅遊", cate);
        assertFalse(shows(cate.findViewById(R.id.rvBookList), "歐洲火車行"));
        // Once a sub-category is picked, the fast view is no longer in the view hierarchy.
        assertNull(cate.findViewById(R.id.vvpFastView));
    }
}
