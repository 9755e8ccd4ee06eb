/*
 * Handles the reading-direction switch. It reports the new state to analytics and stores it at
 * once under a preference key made of "pdfDirL2R_" plus the book direction. It then updates the
 * panel's current direction so applyPendingChanges sees the change.
 */
package app.media.view;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.util3.AppContext;

public class ReadDirectionCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final PdfSettingsPanel pdfPanel;
    public final String direction;

    public ReadDirectionCheckListener(PdfSettingsPanel settingsPanel, String direction) {
        this.pdfPanel = settingsPanel;
        this.direction = direction;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String action = isChecked ? "開" : "關";
        PdfSettingsPanel.reportSetting(pdfPanel, "閱讀設定 - 閱讀方向由左至右", action);

        AppContext context = pdfPanel.activity.app;
        SharedPreferences.Editor edit = context.getPrefs().edit();
        edit.putBoolean("pdfDirL2R_" + direction, isChecked);
        // commit writes synchronously on the calling thread, unlike apply.
        edit.commit();
        pdfPanel.readDirectionState.current = isChecked;
    }
}
