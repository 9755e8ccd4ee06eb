/*
 * Dims an ImageView's drawable to roughly half opacity while it is pressed and restores full
 * opacity on release or cancel; every path returns false, so the view's own click handling still
 * receives the events.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public final class AlphaTouchListener implements View.OnTouchListener
    {
    @Override
    public boolean onTouch(View v, MotionEvent event)
        {
        //---- retrieve view
        ImageView iv = (ImageView) v;

        Drawable d = iv.getDrawable();

        if (d == null) return false;    // do not consume

        switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                {
                // 125 on the 0 to 255 alpha scale is just under half opacity; ACTION_UP and
                // ACTION_CANCEL set it back to 255, fully opaque.
                d.setAlpha(125);
                break;
                }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                {
                d.setAlpha(255);
                break;
                }
            }   // choose...when

        //---- refresh
        iv.invalidate();

        //--- nothing to consume
        return false;
        }
    }
