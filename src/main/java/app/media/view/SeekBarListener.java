/*
 * Page slider handler. Every progress change, including ones made by code, only refreshes the page
 * label. The reader jumps to a page once, when the user releases the thumb.
 */
package app.media.view;

import android.widget.SeekBar;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final AbsPdfActivity reader;

    public SeekBarListener(AbsPdfActivity pdfReader) {
        this.reader = pdfReader;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        reader.updatePageLabel(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        reader.goToPage(seekBar.getProgress());
    }
}
