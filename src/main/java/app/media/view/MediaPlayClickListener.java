/*
 * Play-button handler that works through the reader's MediaHelper. With no helper it does nothing.
 * If the media is not downloaded, it prompts for a download. If a download is flagged as running,
 * it shows a wait toast. Otherwise it shows a hidden media container and simulates a click on the
 * audio button.
 */
package app.media.view;

import android.view.View;
import android.widget.Toast;

import com.galmebex.dp.books.lib.android.R;

public class MediaPlayClickListener implements View.OnClickListener {
    public final AbsPdfActivity reader;

    public MediaPlayClickListener(AbsPdfActivity pdfReader) {
        this.reader = pdfReader;
    }

    @Override
    public void onClick(View v) {
        MediaHelper helper = reader.mediaController;
        if (helper == null) {
            return;
        }

        if (helper.isMediaDownloaded()) {
            if (helper.downloading) {
                Toast.makeText(helper.activity, helper.activity.getLocalizedString(R.string.download_multimedia_wait), Toast.LENGTH_SHORT).show();
            } else {
                View container = helper.container;
                if (container != null && (!container.isShown())) {
                    helper.container.setVisibility(View.VISIBLE);
                    helper.audioButton.performClick();
                }
            }
        } else {
            helper.promptDownload();
        }
    }
}
