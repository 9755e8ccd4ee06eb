/*
 * Builds solid-color rounded rectangle drawables and pairs two of them into a StateListDrawable
 * that shows one while pressed and the other otherwise.
 */
package app.common;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class DrawableUtils
{

    @NonNull
    public static GradientDrawable createRoundedBackground(@ColorInt int color,  float radius)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // The radius is in pixels and applies to all four corners.
        drawable.setCornerRadius(radius);
        return drawable;
    }



    @NonNull
    public static StateListDrawable createPressedSelector(@NonNull GradientDrawable normal,
                                                          @NonNull GradientDrawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        // States are matched in the order added and the empty set matches anything, so pressed
        // must be added first or it would never show.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }



}
