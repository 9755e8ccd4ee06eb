/*
 * Handles YouTube player initialization for a MediaHelper. On failure it logs the reason and shows
 * a snackbar asking the user to try later. On success it keeps the player, attaches the helper's
 * state and playback listeners, cues the helper's video on a fresh start, and copies the
 * fullscreen state into mediaReady.
 */
package app.media.view;

import android.util.Log;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.galmebex.dp.books.lib.android.R;

public class YouTubeInitListener implements YouTubePlayer.OnInitializedListener {

    public final MediaHelper helper;

    public YouTubeInitListener(MediaHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Log.e("Eric-E", "OnInitializedListener.onInitializationFailure():  errorReason = " + result);
        MediaHelper.showSnackbar(helper, R.string.system_error_try_later);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer ytPlayer,
                                        boolean wasRestored) {
        // Only the first player is kept. A later initialization still gets the listeners but does
        // not replace helper.youTubePlayer.
        if(helper.youTubePlayer == null) {
            helper.youTubePlayer = ytPlayer;
        }

        ytPlayer.setPlayerStateChangeListener(helper.stateChangeListener);
        ytPlayer.setPlaybackEventListener(helper.playbackListener);

        // cueVideo loads the video without playing it, and runs only on a fresh start, so a
        // restored player keeps its state.
        if (!wasRestored) {
            if(helper.videoId != null) {
                ytPlayer.cueVideo(helper.videoId);
            } else {
                Log.e("Eric-E", "OnInitializedListener.onInitializationSuccess():  mYtVideoId == null");
            }
        }

        // mediaReady follows fullscreen: it becomes true on entering fullscreen and false on
        // leaving it.
        ytPlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean isFullscreen) {
                helper.mediaReady = isFullscreen;
            }
        });
    }
}
