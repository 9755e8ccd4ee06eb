/*
 * Handler for the PDF format button in the settings panel. The reader is already showing the PDF,
 * so it only shows a snackbar on the main layout with the localized already-in-PDF message and a
 * notice icon.
 */
package app.media.view;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;

import app.ui2.UtilityKt;

public class PdfButtonClickListener implements View.OnClickListener {

    public final PdfSettingsPanel pdfPanel;

    public PdfButtonClickListener(PdfSettingsPanel settingsPanel) {
        this.pdfPanel = settingsPanel;
    }

    @Override
    public void onClick(View v) {
        AbsPdfActivity pdfReader = pdfPanel.activity;
        String localizedString = pdfReader.getLocalizedString(R.string.already_in_pdf);
        UtilityKt.showSnackbarMsg(pdfReader, pdfReader.getMainLayout(), localizedString, R.drawable.icon_remind_notice);
    }
}
