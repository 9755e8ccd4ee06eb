/*
 * Closes the soft keyboard of the activity's search input each time the pager settles on a tab;
 * both scroll callbacks stay empty, so dragging between tabs alone leaves the keyboard open.
 */
package app.melvatix;

import androidx.viewpager.widget.ViewPager;

import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

import app.ui2.DialogUtils;

/**
 * Library tabs: turning to another tab closes the keyboard of the search input.
 */
public class LibPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Kept so each page selection can reach the activity's current searchInput view.
     */
    public final SelLibAct activity;

    public LibPageChangeListener(SelLibAct selLibAct) {
        this.activity = selLibAct;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        DialogUtils.hideSoftInput(this.activity.searchInput);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
