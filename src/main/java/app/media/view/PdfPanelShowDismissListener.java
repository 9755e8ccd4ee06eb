/*
 * Opens the PDF settings panel from the overflow menu. When the panel is hidden, it saves the
 * current page in savedPage and shows the panel. It then clears the brightness flag and dismisses
 * the menu.
 */
package app.media.view;

import android.view.View;

public class PdfPanelShowDismissListener implements View.OnClickListener {
    public final AbsPdfActivity reader;

    public PdfPanelShowDismissListener(AbsPdfActivity pdfReader) {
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
        this.reader.moreMenu.dismiss();
    }
}
