/*
 * Shows playback state as a background drawable on the view returned by getRootView, which is the
 * view itself until it has a parent. start clears that background, pause sets pauseOverlay and
 * stopPlayback sets playOverlay. Each of these calls the base VideoView method first, and pause
 * and stopPlayback then reach the listener's activity to restore its audio menu icon. onMeasure
 * can replace the measured size with a width and height stored by setFixedSize.
 */
package app.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.media.view.AbsPdfActivity;

import com.galmebex.dp.books.lib.android.R;

import java.util.Objects;

/**
 * VideoView that shows its play or pause state as a background drawable. Any non-null listener
 * must be an AbsPdfActivity.AudioStateListener, because every callback casts to it.
 */
public class OverlayVideoView extends VideoView
{
    public interface Listener
    {
        void onVideoStart(OverlayVideoView sender);
    }

    /**
     * Used by onMeasure only while useFixedSize is true; both start at 0.
     */
    public int fixedHeight = 0;
    public int fixedWidth = 0;
    public boolean useFixedSize = false;
    public View overlayView;
    public Drawable playOverlay;
    public Drawable pauseOverlay;
    @Nullable public Listener listener;

    public OverlayVideoView(@NonNull Context context)
    {
        super(context);
        // A subclass constructor runs this one first, so drawables it assigns afterwards replace
        // these defaults.
        playOverlay = ContextCompat.getDrawable(context, R.drawable.v2_icon_missing);
        pauseOverlay = ContextCompat.getDrawable(context, R.drawable.v2_icon_missing);
        overlayView = getRootView();
        overlayView.setBackground(playOverlay);
    }

    /**
     * Only stores the values; nothing here requests a layout, so they apply on the next measure
     * pass.
     */
    public void setFixedSize(Boolean enable, int width, int height)
    {
        useFixedSize = enable;
        fixedHeight = height;
        fixedWidth = width;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getDefaultSize with 0 yields the spec size for EXACTLY and AT_MOST specs and 0 for
        // UNSPECIFIED, so an EXACTLY 600 width measures 600 wide.
        int defaultWidth = getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(defaultWidth, defaultHeight);
        // The later call replaces the first, so a fixed size ignores the parent's specs, e.g. 320
        // by 180 even under an EXACTLY 600 spec.
        if(useFixedSize)
            setMeasuredDimension(fixedWidth, fixedHeight);
    }

    @Override
    public void pause()
    {
        super.pause();
        overlayView.setBackground(pauseOverlay);
        if (listener != null) {
            AbsPdfActivity.AudioStateListener videoListener = (AbsPdfActivity.AudioStateListener) listener;
            // restore the activity's audio menu icon
            ImageView audioMenuIcon = videoListener.activity.playIcon;
            if (audioMenuIcon != null)
                audioMenuIcon.setImageResource(R.drawable.icon_audiomenu);
            // Throws NullPointerException if the activity has no mediaController, after the icon is
            // already reset.
            Objects.requireNonNull(videoListener.activity.mediaController);
        }
    }

    public void setStatusOverlayPause(Drawable drawable)
    {
        // Not shown until the next pause.
        pauseOverlay = drawable;
    }

    public void setStatusOverlayPlay(Drawable drawable)
    {
        playOverlay = drawable;
        // Shown at once, unlike the pause drawable, even while playback is running.
        overlayView.setBackground(playOverlay);
    }

    public void setUdnVideoViewListener(@Nullable OverlayVideoView.Listener listener)
    {
        this.listener = listener;
    }

    @Override
    public void start()
    {
        super.start();
        // Resource id 0 removes the background so the video frames are not covered.
        overlayView.setBackgroundResource(0);
        if (listener != null)
            ((AbsPdfActivity.AudioStateListener) listener).onVideoStart(this);
    }

    @Override
    public void stopPlayback()
    {
        super.stopPlayback();
        overlayView.setBackground(playOverlay);
        if (listener != null) {
            AbsPdfActivity.AudioStateListener videoListener = (AbsPdfActivity.AudioStateListener) listener;
            Log.d("Robin-D", "onVideoStop(): Start");
            // restore the activity's audio menu icon
            ImageView audioMenuIcon = videoListener.activity.playIcon;
            if (audioMenuIcon != null)
                audioMenuIcon.setImageResource(R.drawable.icon_audiomenu);
            Objects.requireNonNull(videoListener.activity.mediaController);
            Log.i("Robin-I", "onVideoStop(): videoView = " + this);
        }
    }
}
