/*
 * One test opens the city library's store and switches to its theme tab. It then opens the "more"
 * page of the 夏日閱讀 theme and picks a second tag. The check is that the first tag's book is no
 * longer in the list.
 */
package com.galmebex.dp.books.lib.android.store.theme;

import static app.store.sort.StoreTest.click;
import static app.store.sort.StoreTest.find;
import static app.store.sort.StoreTest.next;
import static app.store.sort.StoreTest.openCityLib;
import static app.store.sort.StoreTest.page;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.print;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.shows;
import static com.galmebex.dp.books.lib.android.main.FirstRunTest.waitForText;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A theme of the store's theme tab: its tag strip over each tag's books. */
@RunWith(RobolectricTestRunner.class)
public class ThemeActTest {

    @Test
    public void themeShowsItsTagsAndEachTagsBooks() throws Exception {
        MainAct2b main = openCityLib();
        click(waitForText(main, "城市公共圖書館 主題書展"));
        // The title's parent is the theme's row, which holds that theme's own "more" link.
        View row = (View) find(page(main), "夏日閱讀").getParent();
        click(row.findViewById(R.id.tvMore));
        ThemeAct theme = next(main, ThemeAct.class);
        waitForText(theme, "山海慢旅行");
        print("ThemeAct", theme);
        click(waitForText(theme, "親子共讀"));
        waitForText(theme, "陪孩子讀書");
        print("ThemeAct 親子共讀", theme);
        // Checked only after the new tag's book has appeared, so the list has already been
        // refreshed.
        assertFalse(shows(theme.findViewById(R.id.rvBookList), "山海慢旅行"));
    }
}
