/*
 * Click listener that closes the settings panel by calling its hidePanel on every tap; it holds
 * the panel and no other state.
 */
package app.reader;

import android.view.View;

public class SettingsPanelClick implements View.OnClickListener {
    //---------------------------------------------------------------------------------------------
    // sender:
    private final SettingsPanel settings;


    //---------------------------------------------------------------------------------------------
    public SettingsPanelClick(SettingsPanel aSettingsPanel) {
        this.settings = aSettingsPanel;
    }


    @Override
    public void onClick(View v) {
        this.settings.hidePanel();
    }
}
