/*
 * Shows and removes a two-page fast view over a RelativeLayout. show adds a full-size pager with
 * the id R.id.vvpFastView, then on a later UI pass gives it a FastViewPagerAdapter, opens page 1
 * and animates the content in. Swiping back to page 0, or calling dismiss, removes the pager
 * again. Both methods look the pager up by that id: show refuses to add a second one while one is
 * found, and dismiss does nothing when none is. Close and item-select events from the adapter are
 * relayed to the listener passed in here.
 */
package app.fastview;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.galmebex.dp.books.lib.android.R;

import java.util.List;

import app.model3.Identifiable;
import app.ui.ViewAnimator;
import app.ui3.FastViewPager;
import base.BaseActivity;

/**
 * 快速視圖控制者
 */
@SuppressWarnings("ClassNamePrefixedWithPackageName")
public class FastViewController {

    /**
     * Passes the adapter's events straight through to this controller's listener, so the adapter
     * holds no reference to the controller.
     */
    public class ListenerRelay implements FastViewPagerAdapter.FastViewListener {

        @Override
        public void onClose() {
            listener.onClose();
        }

        @Override
        public void onSelectItem(int itemId) {
            listener.onSelectItem(itemId);
        }
    }

    /**
     * 翻頁變化監聽器
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageSelected(int position) {
            // Page 0 is the plain backdrop page, so swiping the content page away counts as
            // closing.
            if(position == 0) {
                dismiss(true);
            }
        }
    }

    @NonNull
    public final BaseActivity host;
    @NonNull
    public final RelativeLayout parent;
    @NonNull
    public final FastViewPagerAdapter.FastViewListener listener;

    public FastViewController(@NonNull BaseActivity host
            , @NonNull RelativeLayout parent
            , @NonNull FastViewPagerAdapter.FastViewListener listener) {
        this.host = host;
        this.parent = parent;
        this.listener = listener;
    }

    /**
     * 關閉
     * @param isAnim 是否使用動畫
     */
    public void dismiss(boolean isAnim) {
        FastViewPager pager = parent.findViewById(R.id.vvpFastView);
        if(pager == null)
            return;
        // When animated, the pager fades out while the content column, found by the id the adapter
        // generated, slides down.
        if(isAnim) {
            ViewAnimator.fadeOutAndSetVisibility(pager, -1L, View.GONE, null);
            FastViewPagerAdapter adapter = (FastViewPagerAdapter) pager.getAdapter();
            View animView = pager.findViewById(adapter.viewId);
            ViewAnimator.slideOutToBottom(animView);
        }
        else
            pager.setVisibility(View.GONE);
        // Removing the pager clears the id from the parent, so a later show can add a new one.
        parent.removeView(pager);
    }

    /**
     * 顯示
     * @param items 項目
     * @param title 標題
     */
    public void show(@NonNull List<Identifiable> items, @NonNull String title) {
        if(parent.findViewById(R.id.vvpFastView) != null) {
            Log.e("Dev-E", "VvpFastViewCtl.show(): " +
                    "mParentView.findViewById(R.id.vvpFastView) != null");
            return;
        }
        final FastViewPager pager = new FastViewPager(host);
        pager.setId(R.id.vvpFastView);
        // MATCH_PARENT both ways, so the pager covers the parent.
        parent.addView(pager, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The adapter is built in a posted runnable, which runs on a later pass of the UI thread's
        // message queue, after show has returned.
        pager.post(new Runnable() {

            @Override
            public void run() {
                FastViewPagerAdapter adapter = new FastViewPagerAdapter(host, items, title
                        , new ListenerRelay());
                pager.setAdapter(adapter);
                pager.setOnPageChangeListener(new PageChangeListener());
                // The page change listener is set before this call, and selecting page 1 never
                // triggers the page 0 dismissal; the view opens on the content page with the
                // backdrop page to its left.
                pager.setCurrentItem(1);
                ViewAnimator.fadeIn(pager, -1L);
                View animView = pager.findViewById(adapter.viewId);
                ViewAnimator.slideInFromBottom(animView);
            }
        });
    }
}
