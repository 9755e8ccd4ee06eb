/*
 * Click listener that opens the reader's pending book path in the in-app browser through
 * DialogUtils, but only when that path is set and the EPUB controller exists; otherwise the tap
 * does nothing.
 */
package app.reader;

import android.view.View;

import app.ui2.DialogUtils;

import com.galmebex.readlib.reader.epub.EpubAct;

public class SearchClick implements View.OnClickListener {
    //---------------------------------------------------------------------------------------------
    // reader:
    public final EpubAct reader;


    //---------------------------------------------------------------------------------------------
    public SearchClick(EpubAct aReader) {
        this.reader = aReader;
    }


    @Override
    public void onClick(View v) {
        EpubAct activity = this.reader;
        if ((activity.pendingBookPath != null) && (activity.epubCtl != null))
            DialogUtils.openInAppBrowser(activity, activity.pendingBookPath);
    }
}
