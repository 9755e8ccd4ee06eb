/*
 * Gives every grid position a span size of one, so a two-span grid places two items per row.
 */
package app.fastview;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 單跨度回應
 */
@SuppressWarnings("WeakerAccess")
public class SingleSpanLookup extends GridLayoutManager.SpanSizeLookup {

    @SuppressWarnings({"UnusedParameters", "unused"})
    public SingleSpanLookup(FastViewPagerAdapter host) {}

    @Override
    public int getSpanSize(int position) {
        return 1;
    }
}
