/*
 * A MediaController that adds a transparent fullscreen toggle button in its top-right corner when
 * it is anchored. A click asks the registered FullscreenListener to toggle, and the button icon is
 * updated from the boolean it returns. updateFullscreenIcon lets the owner keep the icon in step
 * when fullscreen changes from elsewhere. setAnchorView must run before either icon update has any
 * effect, because the button field stays null until then.
 */
package app.media.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.galmebex.dp.books.lib.android.R;

public class FullscreenMediaController extends MediaController {

    /**
     * Null until setAnchorView has run; both icon updates check for this.
     */
    public ImageButton fullscreenButton;

    /**
     * Kept so setAnchorView can build the button with the same context the controller was created
     * with.
     */
    public Context context;

    //==============================================
    // Constructors
    //----------------------------------------------

    public FullscreenMediaController(Context context) {
        super(context);
        this.context = context;
    }

    //==============================================
    // Public Methods
    //----------------------------------------------

    public void updateFullscreenIcon(boolean fullscreen) {
        // Does nothing before setAnchorView has created the button. The small icon marks the
        // fullscreen state and the full icon marks the normal state, matching the click handler
        // below.
        if (fullscreenButton != null) {
            if (fullscreen) {
                fullscreenButton.setImageResource(R.drawable.v2_icon_video_small);
            } else {
                fullscreenButton.setImageResource(R.drawable.v2_icon_video_full);
            }
        }
    }

    //==============================================
    // Override Methods
    //----------------------------------------------

    /**
     * Adds the fullscreen button to the media controller's view.
     */
    @Override
    public void setAnchorView(View view) {
        // The superclass call runs first, so the button is added with addView after the
        // controller's own layout is built.
        super.setAnchorView(view);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        frameParams.gravity = (Gravity.TOP | Gravity.RIGHT);

        fullscreenButton = new ImageButton(context);
        fullscreenButton.setBackgroundResource(android.R.color.transparent);
        fullscreenButton.setImageResource(R.drawable.v2_icon_video_full);
        fullscreenButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no listener set, a click changes neither the state nor the icon.
                        if (listener != null) {
                            final boolean fullscreen = listener.onFullscreen();
                            if (fullscreen) {
                                fullscreenButton.setImageResource(R.drawable.v2_icon_video_small);
                            } else {
                                fullscreenButton.setImageResource(R.drawable.v2_icon_video_full);
                            }
                        }
                    }
                }
        );
        addView(fullscreenButton, frameParams);
    }

    //==============================================
    // Others
    //----------------------------------------------

    public interface FullscreenListener {
        /**
         * Toggles fullscreen and returns whether the video is now shown fullscreen.
         */
        boolean onFullscreen();
    }

    /**
     * Set through setListener; may stay null, in which case the button does nothing.
     */
    public FullscreenListener listener;

    public void setListener(FullscreenListener listener) {
        this.listener = listener;
    }
}
