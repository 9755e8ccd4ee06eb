/*
 * Click listener that passes every tap straight to the reader activity's goBack2 and keeps no
 * state besides the activity reference.
 */
package app.reader;

import android.view.View;

import com.galmebex.readlib.reader.epub.EpubAct;

public class ReaderActionClick implements View.OnClickListener {
    //---------------------------------------------------------------------------------------------
    // EpubAct
    public final EpubAct reader;


    //---------------------------------------------------------------------------------------------
    public ReaderActionClick(EpubAct aReader) {
        this.reader = aReader;
    }


    @Override
    public void onClick(View v) {
        this.reader.goBack2();
    }
}
