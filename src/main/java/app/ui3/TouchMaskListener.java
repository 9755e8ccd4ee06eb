/*
 * Gives a category card pressed feedback. On touch down it shows the card's vMask view, on cancel
 * it hides it, and on release it hides it and fires the card's click. It returns true for every
 * event, which marks each one as handled by this listener.
 */
package app.ui3;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.galmebex.dp.books.lib.android.R;

/**
 * Shows the mask of a {@link ReadCategoryCard} while it is pressed and turns a release
 * into a click on the card.
 */
public class TouchMaskListener implements View.OnTouchListener
{
    // -----------------------------------------------------------------------------------
    public final ReadCategoryCard host;

    // -----------------------------------------------------------------------------------
    public TouchMaskListener(ReadCategoryCard host)
    {
        this.host = host;
    }

    // -----------------------------------------------------------------------------------

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                host.findViewById(R.id.vMask).setVisibility(View.VISIBLE);
                break;

            case MotionEvent.ACTION_CANCEL:
                host.findViewById(R.id.vMask).setVisibility(View.GONE);
                break;

            case MotionEvent.ACTION_UP:
                host.findViewById(R.id.vMask).setVisibility(View.GONE);
                // The click is fired by hand here. A release anywhere, even outside the card,
                // still counts as a click, because ACTION_UP is not checked against the card's
                // bounds.
                host     .performClick();
                break;
        }

        v.invalidate();
        return true;
    }
}
