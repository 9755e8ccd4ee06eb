/*
 * Installs a TintTouchListener with the given color on an ImageView, replacing its previous touch
 * listener.
 */
package app.ui;

import android.widget.ImageView;

public final class ImageTintHelper
    {
    public static void applyTintOnTouch(final int color, final ImageView iv)
        {
        iv.setOnTouchListener(new TintTouchListener(color));
        }
    }
