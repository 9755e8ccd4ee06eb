/*
 * Click handler that hides the crop overlay by fading out its crop view through ViewAnimator.
 */
package app.media.view;

import android.view.View;

import app.ui.ViewAnimator;

public class ShareHelperClickListener implements View.OnClickListener {
    public final AbsPdfActivity.CropOverlay helper;

    public ShareHelperClickListener(AbsPdfActivity.CropOverlay cropOverlay) {
        this.helper = cropOverlay;
    }

    @Override
    public void onClick(View v) {
        ViewAnimator.fadeOut(helper.getCropView());
    }
}
