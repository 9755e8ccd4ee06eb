/*
 * Applies the brightness slider to the reader window while it moves. Each change becomes a
 * fraction of the bar's maximum, is stored in AppContext.screenBrightness and is set on the window
 * attributes. It also flags the panel so hiding it logs one brightness event.
 */
package app.reader;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.SeekBar;

import app.util3.AppContext;

public class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsPanel panel;

    public BrightnessSeekListener(SettingsPanel lk) {
        this.panel = lk;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // The value is the share of the bar's range. For example, progress 51 of max 255 gives
        // 0.2.
        Float brightness = AppContext.screenBrightness = (progress / (float) seekBar.getMax());
        Activity activity = panel.activity;
        float screenBrightness = brightness;
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = screenBrightness;
        activity.getWindow().setAttributes(attributes);
        // SettingsPanel.hidePanel reads this flag and clears it.
        panel.brightnessChanged = true;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
