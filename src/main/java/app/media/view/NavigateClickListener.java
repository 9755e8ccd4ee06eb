/*
 * Click handler that ends the reader by calling its exitWithResult method, whichever view was
 * clicked.
 */
package app.media.view;

import android.view.View;

public class NavigateClickListener implements View.OnClickListener {
    public final AbsPdfActivity reader;

    public NavigateClickListener(AbsPdfActivity pdfReader) {
        this.reader = pdfReader;
    }

    @Override
    public void onClick(View v) {
        reader.exitWithResult();
    }
}
