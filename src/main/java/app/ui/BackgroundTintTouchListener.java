/*
 * Tints a view's background with a fixed color while it is pressed and clears the tint on release
 * or cancel. A view with no background gets an error log instead. The event is never consumed, so
 * click listeners on the same view still fire.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public final class BackgroundTintTouchListener implements View.OnTouchListener
    {
    // tint color while pressed
    final public int color;

    public BackgroundTintTouchListener(final int color)
        {
        this.color = color;
        }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event)
        {
        Drawable drawable;

        switch (event.getAction())
            {
            // clear color filter
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                {
                // restore
                drawable = v.getBackground();

                // Clearing removes any color filter on this background drawable, not only the one
                // set on press.
                if (drawable != null)
                    drawable.clearColorFilter();
                else
                    Log.e("Lib-E", "registerSimpleOnTouchVisualEffect(): drawable == null");
                break;
                }

            // set color filter
            case MotionEvent.ACTION_DOWN:
                {
                drawable = v.getBackground();

                // SRC_ATOP paints the color only over the background's opaque pixels, so its shape
                // and transparent areas are kept while its color is replaced.
                if (drawable != null)
                    drawable.setColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
                else
                    Log.e("Lib-E", "registerSimpleOnTouchVisualEffect(): drawable == null");
                break;
                }
            }   // choose...when

        //---- refresh
        v.invalidate();

        //--- nothing to consume
        return false;
        }
    }
