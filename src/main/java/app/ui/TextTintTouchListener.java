/*
 * While a TextView is pressed, puts one color filter on both its compound drawables and its text
 * paint, and removes both on release or cancel. The event is never consumed, so click handling on
 * the view continues.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class TextTintTouchListener implements View.OnTouchListener
    {
    /**
     * Under DST_IN the result keeps the destination pixels scaled by this color's alpha. Only the
     * alpha of tintColor matters: it fades the drawables and the text rather than recoloring them.
     */
    public final int tintColor;

    public TextTintTouchListener(int color)
        {
        this.tintColor = color;
        }

    @Override
    public boolean onTouch(View v, MotionEvent event)
        {
        //---- retrieve view
        TextView view = (TextView) v;

        // retrieve drawables
        Drawable[] drawables = view.getCompoundDrawables();

        //---- process
        switch (event.getAction())
            {
            // set color filter
            case MotionEvent.ACTION_DOWN:
                {
                // for each one....
                for (Drawable drawable : drawables)
                    {
                    // color filter
                    if (drawable != null) drawable.setColorFilter(tintColor, PorterDuff.Mode.DST_IN);
                    }

                // and for text color
                view.getPaint().setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.DST_IN));

                break;
                }   // down...

            // clear color filter
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                {
                // Null slots are the sides with no compound drawable and are skipped.
                for (Drawable item : drawables)
                    {
                    if (item != null) item.clearColorFilter();
                    }

                // and for text color
                view.getPaint().setColorFilter(null);

                break;
                }   // cancel/up...
            }   // down/up...

        // Redraw so the changed paint and drawable filters show at once.
        view.invalidate();

        //--- nothing to consume
        return false;
        }
    }
