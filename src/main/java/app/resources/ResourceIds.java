/*
 * Collects five theme color attribute ids for popup windows and text into one array, in fixed
 * order.
 */
package app.resources;

import com.galmebex.dp.books.lib.android.R;

public final class ResourceIds {
    public static final int[] ids = {
        R.attr.c_popup_window_color,
        R.attr.popup_window_text_color,
        R.attr.popup_window_trace_text1_color,
        R.attr.popup_window_trace_text2_color,
        R.attr.text_color
    };
}
