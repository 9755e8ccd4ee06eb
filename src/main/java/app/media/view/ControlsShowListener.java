/*
 * Click handler that opens the reader's catalog panel on its first tab, but only when the panel is
 * hidden, so a visible panel keeps its current tab.
 */
package app.media.view;

import android.view.View;

import app.catalog.CatalogPanel;

public class ControlsShowListener implements View.OnClickListener {
    public final AbsPdfActivity reader;

    public ControlsShowListener(AbsPdfActivity pdfReader) {
        this.reader = pdfReader;
    }

    @Override
    public void onClick(View v) {
        AbsPdfActivity pdfReader = this.reader;
        CatalogPanel catalog = pdfReader.catalogView;
        if (!catalog.view.isShown()) {
            catalog.selectTab(0);
            catalog.view.setVisibility(View.VISIBLE);
        }
    }
}
