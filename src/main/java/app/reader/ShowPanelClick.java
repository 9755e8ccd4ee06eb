/*
 * Click listener that makes the search block of the reader's popup controller visible; a block
 * already on screen is left alone.
 */
package app.reader;

import android.view.View;

import com.galmebex.readlib.reader.epub.EpubAct;

public class ShowPanelClick implements View.OnClickListener {
    //---------------------------------------------------------------------------------------------
    // reader:
    public final EpubAct reader;


    //---------------------------------------------------------------------------------------------
    public ShowPanelClick(EpubAct aReader) {
        this.reader = aReader;
    }


    @Override
    public void onClick(View v) {
        // popupCtl must be set before any click, because its searchBlock is read without a null
        // check.
        SearchPanel searchPanel = this.reader.popupCtl;
        if (!searchPanel.searchBlock.isShown()) {
            searchPanel.searchBlock.setVisibility(View.VISIBLE);
        }
    }
}
