/*
 * Classifies a fling into one of four directions by its larger axis of movement, and records
 * whether any scroll was seen.
 */
package app.video;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import app.common.ErrorLogger;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
    public boolean scrolled;

    /* right = 1, left = 0, up = 2, down = 3; return -1 for invalid */
    public int swipeDirection(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float velocityX,
                              float velocityY)
    {
        try {
            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();

            // A tie between the axes goes to the vertical branch; e.g. dx 150, dy -40 and
            // velocityX 300 is horizontal and positive, so it returns 1.
            if (Math.abs(x) > Math.abs(y)) {

                if (Math.abs(x) > 100 && Math.abs(velocityX) > 100)
                    return (x > 0) ? 1 : 0;
            }
            else {
                if (Math.abs(y) > 100 && Math.abs(velocityY) > 100)
                    return (y > 0) ? 3 : 2;
            }

        }   catch (Exception e) {
            ErrorLogger.logWithException("prtDecideDir(): e = ", e, "Robin-E");
        }

        // Reached when the larger axis is at most 100 in distance or velocity, or when reading an
        // event throws.
        return -1;
    }

    @Override
    @CallSuper
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // The flag is only set here, never cleared; returning false leaves the scroll unconsumed.
        scrolled = true;
        return false;
    }
}
