/*
 * Handles the remember-position switch. It reports the new state to analytics, writes it at once
 * to the PDFsettingRememberPos preference the panel reads at setup, and updates the panel's
 * current flag. Tracking waits for applyPendingChanges.
 */
package app.media.view;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public class RememberPositionCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final PdfSettingsPanel pdfPanel;

    public RememberPositionCheckListener(PdfSettingsPanel settingsPanel) {
        this.pdfPanel = settingsPanel;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String action = isChecked ? "開" : "關";
        PdfSettingsPanel.reportSetting(pdfPanel, "閱讀設定 - 記憶閱讀位置", action);

        SharedPreferences prefs = pdfPanel.activity.app.getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        String key = "PDFsettingRememberPos";
        edit.putBoolean(key, isChecked);
        edit.commit();
        pdfPanel.rememberPosState.current = isChecked;
    }
}
