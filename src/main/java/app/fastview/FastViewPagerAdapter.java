/*
 * Builds the two pages of the fast view once, in the constructor, and serves them to a ViewPager.
 * Page 0 is a dimmed empty view. Page 1 is a dimmed RelativeLayout that closes on tap and holds a
 * bottom-pinned column of a title header above a two-column RecyclerView of the given items. Close
 * taps and item taps all end at the FastViewListener passed in, and viewId is the generated id of
 * that column, which FastViewController reads to slide it in and out.
 */
package app.fastview;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.galmebex.dp.books.lib.android.R;

import java.util.ArrayList;
import java.util.List;

import app.model3.Identifiable;
import app.ui.AlphaTouchListener;
import base.BaseActivity;
import app.common.ContextUtils;

/**
 * 快速視圖介面卡
 */
@SuppressWarnings("ClassNamePrefixedWithPackageName")
public class FastViewPagerAdapter extends PagerAdapter {

    /**
     * Has no methods of its own; ItemClickListener casts the item adapter's listener to this type
     * and reaches the outer adapter's FastViewListener through outer, so ItemAdapter must be given
     * an instance of this class.
     */
    public class ItemSelectRelay implements ItemAdapter.ItemSelectListener {
        //外層介面卡，供項目按下時轉發事件
        public final FastViewPagerAdapter outer = FastViewPagerAdapter.this;
    }

    /**
     * 事件監聽器
     */
    public interface FastViewListener {
        void onClose();

        void onSelectItem(int itemId);
    }

    /**
     * Spaces grid cells assuming two columns in adapter order: even positions are the left column
     * and odd positions the right.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect
                , @NonNull View view
                , @NonNull RecyclerView parent
                , @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Every cell gets 4 pixels on top, and the 2-pixel right or left inset on the facing
            // sides makes a 4-pixel gap between the columns.
            outRect.top = 4;
            if(position % 2 == 0) {
                outRect.right = 2;
            }
            else {
                outRect.left = 2;
            }
            RecyclerView.Adapter adapter = parent.getAdapter();
            if(adapter == null)
                return;
            // The last two positions form the bottom row because ItemAdapter pads its list to an
            // even count; with 6 entries, positions 4 and 5 get 4 pixels below.
            if(position >= adapter.getItemCount() - 2) {
                outRect.bottom = 4;
            }
        }
    }

    @NonNull
    public final BaseActivity<?> host;
    @NonNull
    public final List<Identifiable> items;
    @NonNull
    public final String title;
    @NonNull
    public final FastViewListener listener;
    /**
     * Holds both pages in page order; getCount, instantiateItem and destroyItem all work on these
     * same View objects rather than creating new ones.
     */
    @NonNull
    public final List<View> views;
    @IdRes
    public int viewId;

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The object returned is the view itself, which isViewFromObject matches by identity and
        // destroyItem casts back to a View.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public FastViewPagerAdapter(@NonNull BaseActivity<?> host
            , @NonNull List<Identifiable> items
            , @NonNull String title
            , @NonNull FastViewListener listener) {
        super();
        this.host = host;
        this.items = items;
        this.title = title;
        this.listener = listener;
        views = new ArrayList<>();
        {
            //底層暗幕
            View view = new View(host.getLocalizedContext());
            view.setBackgroundResource(R.color.black_alpha_50);
            // Added first, so it becomes page 0, the page FastViewController treats as closing.
            views.add(view);
        }
        {
            /*
            第二頁是一個相對佈局。
            它形成了上層的暗幕，並包含快速檢視的內容。
             */
            final RelativeLayout layout = new RelativeLayout(host.getLocalizedContext());
            layout.setBackgroundResource(R.color.black_alpha_50);
            // A tap on the dim area around the content column reaches this layout and closes the
            // view.
            layout.setOnClickListener(new BackdropClickListener(this));
            views.add(layout);
            int headHeightRP = host.getDimenPixels(R.dimen.height_56);
            {
                final LinearLayout container = new LinearLayout(host.getLocalizedContext());
                viewId = View.generateViewId();
                container.setId(viewId);
                container.setOrientation(LinearLayout.VERTICAL);
                //垂直排列頭和 RecyclerView
                int rvHeightRP = (headHeightRP + 4) * (1 + (int) Math.ceil(items.size() / 2f));
                DisplayMetrics metrics = ContextUtils.getDisplayMetrics(host.getLocalizedContext());
                rvHeightRP = Math.min(rvHeightRP, metrics.heightPixels * 2 / 3); //不超過顯示高度的三分之二
                // The container is pinned to the bottom.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rvHeightRP);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layout.addView(container, params);
                {
                    //它前面是一個快速檢視內容區域的頭
                    RelativeLayout headView = (RelativeLayout) host.getLayoutInflater().inflate(
                            R.layout.v3_rv_fast_view_list_header
                            , container
                            , false);
                    TextView headTitleTV = headView.findViewById(R.id.tvTitle);
                    headTitleTV.setText(title);
                    ImageView closeIV = headView.findViewById(R.id.ivClose);
                    closeIV.setOnClickListener(new CloseClickListener(this));
                    closeIV.setOnTouchListener(new AlphaTouchListener());
                    // Setting even a null click listener makes the header clickable, so taps on it
                    // stop here instead of reaching the backdrop layout that closes the view.
                    headView.setOnClickListener(null);
                    container.addView(headView, ViewGroup.LayoutParams.MATCH_PARENT, headHeightRP);
                }
                {
                    //供選擇項目的兩欄網格清單
                    RecyclerView rv = new RecyclerView(host.getLocalizedContext());
                    {
                        //設定項目裝飾
                        SpacingDecoration decoration = new SpacingDecoration();
                        rv.addItemDecoration(decoration);
                    }
                    {
                        //設定網格版面
                        GridLayoutManager layoutManager = new GridLayoutManager(
                                host.getLocalizedContext()
                                , 2
                        );
                        // Each cell takes one of the two spans, so every row holds two items.
                        GridLayoutManager.SpanSizeLookup spanSizeLookup = new SingleSpanLookup(this);
                        layoutManager.setSpanSizeLookup(spanSizeLookup);
                        rv.setLayoutManager(layoutManager);
                    }
                    {
                        //設定資料介面卡
                        ItemAdapter adapter = new ItemAdapter(host, items, new ItemSelectRelay());
                        rv.setAdapter(adapter);
                    }
                    rv.setBackgroundResource(R.color.C11);
                    // A MATCH_PARENT height here fills what is left of the column below the
                    // header.
                    container.addView(rv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        }
    }
}
