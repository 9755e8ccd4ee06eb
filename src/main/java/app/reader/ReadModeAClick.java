/*
 * Click listener that only calls SettingsPanel.setLanguage with the simplified Chinese locale tag;
 * any reload or saving that follows is up to that method.
 */
package app.reader;

import android.view.View;

import app.util3.LocaleTags;

public class ReadModeAClick implements View.OnClickListener {
    //---------------------------------------------------------------------------------------------
    // SettingsPanel
    private final SettingsPanel settings;


    //---------------------------------------------------------------------------------------------
    public ReadModeAClick(SettingsPanel aSettingsPanel) {
        this.settings = aSettingsPanel;
    }


    @Override
    public void onClick(View v) {
        SettingsPanel.setLanguage(this.settings, LocaleTags.simplifiedChineseTag);
    }
}
