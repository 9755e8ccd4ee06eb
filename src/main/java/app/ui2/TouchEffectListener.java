/*
 * On ACTION_DOWN it paints the touched view's background, or the card background of a CardView,
 * with the pressed color and tints the child image's drawable with it. ACTION_UP and ACTION_CANCEL
 * restore the normal color, or transparent when it is null, and clear the tint. Other actions
 * change nothing, but every event ends by invalidating both views.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import app.common.ErrorLogger;

// highlights the touched view and tints its child image while pressed
public class TouchEffectListener implements View.OnTouchListener {

    public final int childViewId;
    public final Integer normalColor;
    public final int pressedColor;

    public TouchEffectListener(int childViewId, int pressedColor, Integer normalColor) {
        this.childViewId = childViewId;
        this.pressedColor = pressedColor;
        this.normalColor = normalColor;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View parentView, MotionEvent event) {
        // The child is looked up inside the touched view on every event; when it is missing, only
        // the image tint is skipped and the background still changes.
        ImageView ivImg = parentView.findViewById(childViewId);
        if (ivImg == null) {
            Log.e("Dev-E", "regOnTouchVisualEffectWithChildImgView(): parentView.onTouch(): ivImg == null");
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (parentView instanceof CardView) {
                    ((CardView) parentView).setCardBackgroundColor(pressedColor);
                } else {
                    parentView.setBackgroundColor(pressedColor);
                }

                try {
                    // SRC_ATOP paints the pressed color only over the drawable's visible pixels
                    // and keeps its transparent areas.
                    PorterDuffColorFilter blur = new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
                    if (ivImg != null) {
                        // An image without a drawable throws here, and the exception is logged
                        // without stopping the event.
                        ivImg.getDrawable().setColorFilter(blur);
                    }
                } catch (Exception e) {
                    ErrorLogger.logWithException("regOnTouchVisualEffectWithChildImgView(): parentView.onTouch(): e = ", e, "Dev-E");
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int color = normalColor != null ? normalColor : Color.TRANSPARENT;
                if (parentView instanceof CardView) {
                    ((CardView) parentView).setCardBackgroundColor(color);
                } else {
                    parentView.setBackgroundColor(color);
                }

                if (ivImg != null) {
                    try {
                        ivImg.getDrawable().clearColorFilter();
                    } catch (Exception e) {
                        ErrorLogger.logWithException("regOnTouchVisualEffectWithChildImgView(): parentView.onTouch(): e2 = ", e, "Dev-E");
                    }
                }
                break;
        }

        try {
            if (ivImg != null) {
                ivImg.invalidate();
            }
            parentView.invalidate();
        } catch (Exception e) {
            ErrorLogger.logWithException("regOnTouchVisualEffectWithChildImgView(): parentView.onTouch(): e3 = ", e, "Dev-E");
        }
        // Returning false leaves the gesture to the view's own click handling.
        return false; // the event is not consumed
    }
}
