/*
 * Click handler for the cover area around the settings panel. A tap there applies and records
 * pending setting changes through applyPendingChanges.
 */
package app.media.view;

import android.view.View;

public class PdfSettingsCoverListener implements View.OnClickListener {
    public final PdfSettingsPanel pdfPanel;

    public PdfSettingsCoverListener(PdfSettingsPanel settingsPanel) {
        this.pdfPanel = settingsPanel;
    }

    @Override
    public void onClick(View v) {
        pdfPanel.applyPendingChanges();
    }
}
