/*
 * Provides a swipeable help screen that subclasses fill with pages and two background colors.
 * onCreate calls initData, reads the page count and colors, attaches a PageAdapter that asks
 * createPage for each fragment, and builds one indicator dot per page. A PageChangeListener blends
 * the background colors during a drag, highlights the selected page's dot and swaps skip for start
 * on the last page. Both buttons close the screen through goBack.
 */
package app.help2;

import app.ui.BackgroundTintTouchListener;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.ViewAnimator;
import app.common.ContextUtils;
import app.help.HelpFragment;
import app.util3.AppContext;
import base.BaseActivity;

import com.galmebex.dp.books.lib.android.R;

public abstract class HelpActivity<A extends AppContext> extends BaseActivity<A> {
    public static final int DEFAULT_INDEX = 0;
    public int pageCount;
    /**
     * These placeholders are replaced in onCreate by the subclass colors. They must be six-digit
     * RRGGBB strings, because onPageScrolled prepends a two-digit alpha to build AARRGGBB.
     */
    @NonNull public String evenColor = "FF0000";
    @NonNull public String oddColor = "00FF00";
    /**
     * Assigned in onCreate. updateNavigation and the page listener dereference it, so they must
     * not run before then.
     */
    public ViewPager pager;

    public final void setBackgroundHex(@IdRes int id, String hex) {
        // hex is RRGGBB or AARRGGBB, without the leading '#'
        findViewById(id).setBackgroundColor(Color.parseColor("#" + hex));
    }

    public final void updateNavigation(int position, boolean useAnimate) {
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            // True only for the last page, since DEFAULT_INDEX is zero. With five pages, position
            // 4 shows the start button and hides skip, and any other position does the reverse.
            // Nothing changes while the pager has no adapter.
            if (position == adapter.getCount() - DEFAULT_INDEX - 1) {
                showView(R.id.cvStartNow, useAnimate);
                hideView(R.id.tvSkip, useAnimate);
            } else {
                hideView(R.id.cvStartNow, useAnimate);
                showView(R.id.tvSkip, useAnimate);
            }
        }
    }

    /** @syntax required
     * hideView(@IdRes int id, boolean useAnimate) 是在整個View階層內，「找出一個View，並藉由useAnimate，判斷要使用_走過場動畫_，或_只改值_」來「改變此View的可見程度」。
     * 另外，為確保「此方法」的最終行為單純化，此方法不做其它任何事。
     */
    public final void hideView(@IdRes int id, boolean useAnimate) {
        View view = findViewById(id);
        // Acts only on a visible view, so repeated calls neither restart the fade nor touch a view
        // that is already gone. The view ends GONE, not INVISIBLE, so it frees its layout space.
        if (view.getVisibility() == View.VISIBLE) {
            if (useAnimate) {
                ViewAnimator.fadeOutAndSetVisibility(view,
                                                     -1L,
                                                     View.GONE,
                                                     null);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /** @syntax required
     * showView(@IdRes int id, boolean useAnimate) 是在整個View階層內，「找出一個View，並藉由useAnimate，判斷要使用_走過場動畫_，或_只改值_」來「改變此View的可見程度」。
     * 另外，為確保「此方法」的最終行為單純化，此方法不做其它任何事。
     */
    public final void showView(@IdRes int id, boolean useAnimate) {
        View view = findViewById(id);
        // Acts only when the view is not already VISIBLE, mirroring hideView, so a call on the
        // current state does nothing.
        if (view.getVisibility() != View.VISIBLE) {
            if (useAnimate) {
                ViewAnimator.fadeIn(view,
                                    -1L);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public abstract int getPageCount();
    public abstract void initData();
    @NonNull public abstract HelpFragment createPage(int position);
    @NonNull public abstract String getEvenColor();
    @NonNull public abstract String getOddColor();
    public class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads the field rather than calling getPageCount, so pageCount has to be set before
            // the adapter is attached, as onCreate does.
            return pageCount;
        }

        @NonNull @Override
        public Fragment getItem(int position) {
            return createPage(position);
        }

    }
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        public final LinearLayout indicatorLayout;
        public final int[] indicatorId;

        public PageChangeListener(@NonNull LinearLayout indicatorLayout, @NonNull int[] indicatorId) {
            this.indicatorLayout = indicatorLayout;
            this.indicatorId = indicatorId;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            String currentColor, nextColor;
            int currentPos = pager.getCurrentItem();
            if (currentPos % 2 == 0) {
                currentColor = evenColor;
                nextColor = oddColor;
            } else {
                currentColor = oddColor;
                nextColor = evenColor;
            }
            int right;
            // With currentPos 2, a forward drag at position 2 and offset 0.25 gives right =
            // (int)(0.75*255) = 191, alpha BF. A backward drag at position 1 and offset 0.25 gives
            // (int)(0.25*255) = 63, alpha 3F. So the current color fades as more of the
            // neighbouring page shows.
            if (position < currentPos) {
                // scroll pre view to the left! //
                right = (int) (positionOffset * 0xFF);
            } else {
                // scroll next view to the left! //
                right = (int) ((1.0F - positionOffset) * 0xFF);
            }
            // %02X renders 0..255 as exactly two hex digits, so vBackground1 gets a partly
            // transparent current color while vBackground2 takes the full next color.
            currentColor = String.format("%02X", right) + currentColor;
            setBackgroundHex(R.id.vBackground1, currentColor);
            setBackgroundHex(R.id.vBackground2, nextColor);
        }

        @Override
        public void onPageSelected(int position) {
            // Once a page is selected, vBackground1 returns to an opaque color chosen by parity
            // and vBackground2 resets to white.
            if (position % 2 == 0) {
                setBackgroundHex(R.id.vBackground1, evenColor);
            } else {
                setBackgroundHex(R.id.vBackground1, oddColor);
            }
            findViewById(R.id.vBackground2).setBackgroundColor(Color.WHITE);
            for (int i=0; i < indicatorId.length; ++i) {
                // The cast holds because onCreate gives every dot a GradientDrawable background.
                GradientDrawable indicator = (GradientDrawable) (indicatorLayout.findViewById(indicatorId[i]).getBackground());
                if (i == position) {
                    indicator.setColor(ContextCompat.getColor(HelpActivity.this, R.color.C2));
                } else {
                    indicator.setColor(ContextCompat.getColor(HelpActivity.this, R.color.black_alpha_20));
                }
            }
            updateNavigation(position, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // NO IMPL //
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_act_help);
        // Order matters: initData runs before the page count and colors are read, and pageCount is
        // set before the adapter and the dot loop use it.
        initData();
        pageCount = getPageCount();
        evenColor = getEvenColor();
        oddColor = getOddColor();
        setBackgroundHex(R.id.vBackground1, evenColor);
        pager = findViewById(R.id.vpPager);
        FragmentManager fm = getSupportFragmentManager();
        pager.setAdapter(new PageAdapter(fm));
        LinearLayout llIndicator = findViewById(R.id.llIndicator);
        int[] indicatorId = new int[pageCount];
        int size = getDimenPixels(R.dimen.height_8);
        int margin = getDimenPixels(R.dimen.margin_5);
        for (int i=0; i < pageCount; ++i) {
            indicatorId[i] = View.generateViewId();
            View indicator = new View(this);
            indicator.setId(indicatorId[i]);
            int color = ContextCompat.getColor(this, R.color.C2);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            // The dot at DEFAULT_INDEX starts with the selected color, matching the styling
            // onPageSelected applies to the current page.
            if (i == DEFAULT_INDEX) {
                shape.setColor(ContextCompat.getColor(this, R.color.C2));
            } else {
                shape.setColor(ContextCompat.getColor(this, R.color.black_alpha_20));
            }
            indicator.setBackground(shape);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size, size);
            llp.setMargins(margin, 0, margin, 0);
            llIndicator.addView(indicator, llp);
        }
        pager.addOnPageChangeListener(new PageChangeListener(llIndicator, indicatorId));
        DisplayMetrics displayMetrics = ContextUtils.getDisplayMetrics(this);
        final int maxWidth = getDimenPixels(R.dimen.size_400);
        // The start button is 80% of the screen width, capped at the size_400 dimension. For
        // example, on a 1000 px wide screen it is min(size_400 in px, 800).
        final int screenWidth = (int) (displayMetrics.widthPixels * 0.8);
        int buttonWidth = Math.min(maxWidth, screenWidth);
        View vStartNow = findViewById(R.id.cvStartNow);
        new ViewAnimator(vStartNow).setWidth(buttonWidth);
        vStartNow.setOnClickListener(new StartClickListener(this));
        vStartNow.setOnTouchListener(new BackgroundTintTouchListener(AppContext.tintColor));
        // Sets the skip and start visibility for the first page without animation.
        updateNavigation(DEFAULT_INDEX, false);
        findViewById(R.id.tvSkip).setOnClickListener(new SkipClickListener(this));
    }

    @Override
    public void goBack() {
        // Finishes with RESULT_CANCELED and no result data, playing the alpha_out_500 animation.
        ContextUtils.finishWithResult(this, RESULT_CANCELED, null, com.radaee.viewlib.R.anim.alpha_out_500);
    }
}
