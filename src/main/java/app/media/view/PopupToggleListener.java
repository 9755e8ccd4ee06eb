/*
 * Toggles the reader's overflow menu: a click dismisses it when it is showing, and otherwise opens
 * it as a drop-down under the clicked view.
 */
package app.media.view;

import android.view.View;

public class PopupToggleListener implements View.OnClickListener {
    public final AbsPdfActivity reader;

    public PopupToggleListener(AbsPdfActivity pdfReader) {
        this.reader = pdfReader;
    }

    @Override
    public void onClick(View v) {
        AbsPdfActivity pdfReader = this.reader;
        if (pdfReader.moreMenu.isShowing()) {
            pdfReader.moreMenu.dismiss();
        } else {
            pdfReader.moreMenu.showAsDropDown(v);
        }
    }
}
