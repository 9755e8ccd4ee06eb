/*
 * Click listener whose only effect is to set the settings panel's language to the traditional
 * Chinese locale tag through SettingsPanel.setLanguage; it does nothing else itself.
 */
package app.reader;

import android.view.View;

import app.util3.LocaleTags;

public class PageTurnVerticalClick implements View.OnClickListener {
    //---------------------------------------------------------------------------------------------
    // SettingsPanel
    private final SettingsPanel settings;


    //---------------------------------------------------------------------------------------------
    public PageTurnVerticalClick(SettingsPanel aSettingsPanel) {
        this.settings = aSettingsPanel;
    }


    @Override
    public void onClick(View v) {
        SettingsPanel.setLanguage(this.settings, LocaleTags.traditionalChineseTag);
    }
}
