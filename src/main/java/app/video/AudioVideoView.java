package app.video;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.media.view.AbsPdfActivity;

import com.galmebex.dp.books.lib.android.R;

/**
 * Presents audio tracks, with different display behavior from our existing
 * {@link OverlayVideoView} class: the audio icon as overlay, drawn on top of the window.
 */
public class AudioVideoView extends OverlayVideoView
{
    public AudioVideoView(@NonNull Context context)
    {
        super(context);
        // Both states use the same audio icon.
        playOverlay = ContextCompat.getDrawable(context, R.drawable.icon_audio);
        pauseOverlay = ContextCompat.getDrawable(context, R.drawable.icon_audio);
        overlayView = getRootView();
        overlayView.setBackground(playOverlay);
        // Puts the surface above the window so the audio icon stays visible over everything.
        setZOrderOnTop(true);
    }

    @Override
    public void start()
    {
        super.start();
        // Replaces the background that super.start() cleared, so an audio icon stays shown while
        // playing.
        overlayView.setBackground(pauseOverlay);
        if (listener != null)
            ((AbsPdfActivity.AudioStateListener) listener).onVideoStart(this);
    }
}
