/*
 * Click handler that closes the given TranOptPopup through hide, whichever view was clicked.
 */
package app.fenlevik;

import android.view.View;

public class TranOptClickListener implements View.OnClickListener {

    public final TranOptPopup popup;

    public TranOptClickListener(TranOptPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.hide();
    }

}
