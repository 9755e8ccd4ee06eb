/*
 * Click listener for the catalog button. It opens the catalog panel on its first tab only when
 * three things hold: the reader has an EPUB controller, that controller's item-ref list reports
 * all pages set, and a catalog controller exists. Otherwise it shows a snackbar saying the catalog
 * is still downloading.
 */
package app.reader;

import android.view.View;

import app.catalog.CatalogPanel;
import app.ui2.UtilityKt;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.reader.epub.EpubAct;

public class CatalogClick implements View.OnClickListener {
    //---------------------------------------------------------------------------------------------
    // EpubAct
    public final EpubAct reader;


    //---------------------------------------------------------------------------------------------
    public CatalogClick(EpubAct aReader) {
        this.reader = aReader;
    }


    @Override
    public void onClick(View v) {

        EpubAct activity = this.reader;

        if ((activity.epubCtl != null && activity.epubCtl.getItemRefList().allPagesSet()) &&
            activity.catalogCtl != null
        ) {

            CatalogPanel cp = activity.catalogCtl;
            // A panel that is already on screen is left as it is, so a second tap does not reset
            // the tab the user picked.
            if (!cp.view.isShown()) {
                cp.selectTab(0);
                cp.view.setVisibility(View.VISIBLE);
            }
        }
        else {
            UtilityKt.showSnackbarRes(this.reader, this.reader.getMainLayout(), R.string.catalog_downloading,
                    R.drawable.icon_remind_notice);
        }
    }
}
