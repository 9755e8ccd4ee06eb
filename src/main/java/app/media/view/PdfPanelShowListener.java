/*
 * Same steps as PdfPanelShowDismissListener, minus dismissing the menu. It shows a hidden panel
 * after saving the current page, then resets the brightness flag so only changes made in this
 * session are tracked.
 */
package app.media.view;

import android.view.View;

public class PdfPanelShowListener implements View.OnClickListener {
    public final AbsPdfActivity reader;

    public PdfPanelShowListener(AbsPdfActivity pdfReader) {
        this.reader = pdfReader;
    }

    @Override
    public void onClick(View v) {
        AbsPdfActivity pdfReader = this.reader;
        PdfSettingsPanel panel = pdfReader.settingPanel;
        int page = pdfReader.currentPage;
        if (!panel.panelView.isShown()) {
            panel.savedPage = page;
            panel.panelView.setVisibility(View.VISIBLE);
        }
        panel.brightnessChanged = false;
    }
}
