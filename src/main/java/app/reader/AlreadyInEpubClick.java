/*
 * Click listener that, on every tap, shows a snackbar on the reader activity's main layout with
 * the formatted already-in-epub text and the notice icon; it keeps only the settings panel, as its
 * way to reach that activity.
 */
package app.reader;

import android.view.View;

import app.ui2.UtilityKt;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.reader.epub.EpubAct;

public class AlreadyInEpubClick implements View.OnClickListener {
    //---------------------------------------------------------------------------------------------
    // SettingsPanel
    private final SettingsPanel settings;


    //---------------------------------------------------------------------------------------------
    public AlreadyInEpubClick(SettingsPanel aSettingsPanel) {
        this.settings = aSettingsPanel;
    }


    @Override
    public void onClick(View v) {
        EpubAct activity = this.settings.activity;
        // The message is rebuilt through getStringFormatted on each click, so nothing is cached
        // between taps.
        UtilityKt.showSnackbarMsg(activity, activity.getMainLayout(),
                this.settings.activity.getStringFormatted(R.string.already_in_epub),
                R.drawable.icon_remind_notice);
    }
}
