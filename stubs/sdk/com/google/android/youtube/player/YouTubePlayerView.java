/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView, which no registry serves. The
 * real view plays through the YouTube app's service, after that service has accepted the API key.
 * No such service is on this host and no key can be checked, so initialize reports what the real
 * view reports where the service is missing: SERVICE_MISSING. The view itself is a plain dark box.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void initialize(String apiKey, final YouTubePlayer.OnInitializedListener listener) {
        post(() -> listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING));
    }
}
