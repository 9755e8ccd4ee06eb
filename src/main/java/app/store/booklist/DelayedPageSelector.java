/*
 * When run, it moves the pager to index and reads the PagerItem at that index from
 * owner.currentAdapter.items. It then posts applyInitPara(item) onto the page fragment's view. A
 * missing PagerItem, fragment or view drops the entry without any log.
 */
package app.store.booklist;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import reader.model.BaseEntry;

/***
 * Switches the pager to a page, then hands the entry to that page's fragment once its view can run it.
 */
public class DelayedPageSelector implements Runnable {
    public final StorePagerFragment owner;
    public final ViewPager pager;
    public final int index;
    public final BaseEntry item;

    public DelayedPageSelector(StorePagerFragment owner, ViewPager pager, int index, BaseEntry item) {
        this.owner = owner;
        this.pager = pager;
        this.index = index;
        this.item = item;
    }

    @Override
    public void run() {

        pager.setCurrentItem(index);

        StorePagerFragment.PagerItem pagerItem = owner.currentAdapter.items.get(index);
        if (pagerItem != null) {

            ContentFragmentBase fragment = pagerItem.content;
            if (fragment == null)
                return;

            View view = fragment.getView();
            if (view == null)
                return;

            // Posting defers applyInitPara to a later pass of the view's message queue, instead of
            // running it right after setCurrentItem.
            view.post(new Runnable() {

                @Override
                public void run() {
                    fragment.applyInitPara(item);
                }
            });
        }
    }
}
