package app.ids;

import com.galmebex.dp.books.lib.android.R;

/**
 * Static arrays of resource ids used throughout the application.
 */
public final class ResourceIds {
    /**
     * The arrays are public, and final fixes only the array reference, so any caller can overwrite
     * an element. Callers should treat them as read-only.
     */
    public static final int[] themeIds = {
            2130903455,
            2130903456,
    };

    public static final int[] toolbarIds = {
            2130903167,
            2130903620,
            2130903724,
            2130903727,
            2130903741,
            2130903952,
    };

    /**
     * RlTab's attributes, in the order of the numeric ids 2130903918 to 2130903923 and 2130903955
     * (0x7f03...) that stood here: Debian's aapt gives attrs type id 1 and can't place them there.
     */
    public static final int[] listIds = {
            R.attr.rtMarginBottom,
            R.attr.rtMarginTop,
            R.attr.rtTitle,
            R.attr.rtColorNormal,
            R.attr.rtColorText,
            R.attr.rtTextSize,
            R.attr.rtVal,
    };

    public static final int[] dialogIds = {
            2130903805,
            2130903806,
    };

    public static final int[] styleIds = {
            2130903757,
            2130903850,
    };

    public static final int[] menuIds = {
            2130903321,
    };

    public static final int[] progressCircle = R.styleable.ProgressCircle;

    public static final int[] imageViewBookCoverOrList = R.styleable.ImageViewBookCoverOrList;
}
