/*
 * Touch handler that passes every event to the given GestureDetector and returns false, so the
 * event is not consumed and the view's own touch handling still runs.
 */
package app.media.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {

    public final GestureDetector detector;

    public GestureTouchListener(AbsPdfActivity.CropOverlay cropOverlay, GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }
}
