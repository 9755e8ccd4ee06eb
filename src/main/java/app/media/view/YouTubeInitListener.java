package app.media.view;

import android.util.Log;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.galmebex.dp.books.lib.android.R;

public class YouTubeInitListener implements YouTubePlayer.OnInitializedListener {

    public final MediaHelper player;

    public YouTubeInitListener(MediaHelper pdfReader) {
        this.player = pdfReader;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Log.e("Eric-E", "OnInitializedListener.onInitializationFailure():  errorReason = " + result);
        // On failure only a retry message is shown; youTubePlayer is left unchanged.
        MediaHelper.showSnackbar(player, R.string.system_error_try_later);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer ytPlayer,
                                        boolean b) {
        // The first player is kept. A later success does not replace it, but the listeners below
        // are still attached to the new player.
        if(player.youTubePlayer == null) {
            player.youTubePlayer = ytPlayer;
        }

        ytPlayer.setPlayerStateChangeListener(player.stateChangeListener);
        ytPlayer.setPlaybackEventListener(player.playbackListener);

        // b is the restored flag. cueVideo loads the video without playing it, and runs only on a
        // fresh start, so a restored player keeps its state.
        if (!b) {
            if(player.videoId != null) {
                ytPlayer.cueVideo(player.videoId);
            } else {
                Log.e("Eric-E", "OnInitializedListener.onInitializationSuccess():  mYtVideoId == null");
            }
        }

        // mediaReady mirrors fullscreen: true while fullscreen, false after leaving it.
        ytPlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean isFullscreen) {
                player.mediaReady = isFullscreen;
            }
        });
    }
}
