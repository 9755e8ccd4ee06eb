package app.util8;

import android.widget.ImageView;

public class ScaleTypeUtil {

    // 1 for scale types that keep the whole image inside the view, 2 for the rest.
    public static int scaleTypeCategory(ImageView iv) {
        switch (iv.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Converts a 1-based page to 0-based, e.g. 3 becomes 2; a page of 0 throws instead.
     */
    public static int toZeroBased(int page1) {
        requireNonZero(page1);
        return (page1 - 1);
    }

    public static void requireNonZero(int v) {

        if (v == 0) {
            // throw null raises a NullPointerException.
            throw null;
        }
    }
}
