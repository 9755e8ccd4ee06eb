/*
 * Play/pause toggle for the media helper's current video view. A playing video is paused, any
 * other is started, and a click with no current video does nothing.
 */
package app.media.view;

import android.view.View;
import android.widget.VideoView;

public class VideoToggleListener implements View.OnClickListener {
    public final AbsPdfActivity reader;

    public VideoToggleListener(AbsPdfActivity pdfReader) {
        this.reader = pdfReader;
    }

    @Override
    public void onClick(View v) {
        MediaHelper helper = reader.mediaController;
        VideoView videoView = helper.currentVideoView;
        if (videoView != null) {
            if (videoView.isPlaying()) {
                helper.currentVideoView.pause();
            } else {
                helper.currentVideoView.start();
            }
        }
    }
}
