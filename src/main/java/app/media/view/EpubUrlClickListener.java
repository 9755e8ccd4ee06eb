/*
 * Click handler that opens the reader's epBookUrl through the app context. When no URL is set, it
 * only writes a debug log entry and nothing visible happens.
 */
package app.media.view;

import android.util.Log;
import android.view.View;

public class EpubUrlClickListener implements View.OnClickListener {
    public final AbsPdfActivity reader;

    public EpubUrlClickListener(AbsPdfActivity pdfReader) {
        this.reader = pdfReader;
    }

    @Override
    public void onClick(View v) {
        AbsPdfActivity pdfReader = this.reader;
        String url = pdfReader.epBookUrl;
        if (url != null) {
            pdfReader.app.openUrl(url);
        } else {
            Log.d("Eric-D", "ivEpBook.onClick(): mEpBookUrl == null");
        }
    }
}
