/*
 * Tints an ImageView's drawable with a fixed color on press and clears it on release or cancel. It
 * returns false so other touch handling still runs. A view without a drawable is left untouched.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public final class TintTouchListener implements View.OnTouchListener
    {
    public final int color;

    public TintTouchListener(int color)
        {
        this.color = color;
        }

    @Override
    public boolean onTouch(View v, MotionEvent event)
        {
        ImageView iv = (ImageView) v;

        Drawable d = iv.getDrawable();

        if (d == null) return false;    // do not consume

        switch (event.getAction())
            {
            // on press down
            case MotionEvent.ACTION_DOWN:
                {
                // SRC_ATOP recolors only the drawable's opaque pixels, keeping its outline and
                // transparency.
                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                break;
                }

            // clear color filter
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                {
                // This also clears any filter the drawable carried before the press.
                d.clearColorFilter();
                break;
                }
            }   // choose...when

        //---- refresh
        iv.invalidate();

        //--- nothing to consume
        return false;
        }
    }
