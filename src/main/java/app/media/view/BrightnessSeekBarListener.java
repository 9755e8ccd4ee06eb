/*
 * Turns the settings panel's brightness slider into a window brightness. Each progress change
 * becomes a fraction of the slider maximum, is stored in AppContext.screenBrightness and applied
 * to the activity window. It also sets the panel flag that makes the next applyPendingChanges send
 * a brightness event.
 */
package app.media.view;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.SeekBar;

import app.util3.AppContext;

public class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final PdfSettingsPanel pdfPanel;

    public BrightnessSeekBarListener(PdfSettingsPanel settingsPanel) {
        this.pdfPanel = settingsPanel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 30 with a maximum of 100 gives 0.3f. The float cast keeps integer
        // division from cutting it to 0.
        float brightness = AppContext.screenBrightness = (float) progress / seekBar.getMax();
        Activity activity = pdfPanel.activity;
        WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
        attr.screenBrightness = brightness;
        activity.getWindow().setAttributes(attr);
        pdfPanel.brightnessChanged = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
