/*
 * Click listener for the smaller-font button. When SettingsPanel.adjustFontSize accepts the
 * change, it records the setting through both logging helpers and reloads the reader's HTML with a
 * fresh snapshot of the panel state.
 */
package app.reader;

import android.view.View;

public class FontSizeSmallClick implements View.OnClickListener {
    //---------------------------------------------------------------------------------------------
    // SettingsPanel
    private final SettingsPanel settings;


    //---------------------------------------------------------------------------------------------
    public FontSizeSmallClick(SettingsPanel aSettingsPanel) {
        this.settings = aSettingsPanel;
    }


    @Override
    public void onClick(View v) {
        // A false result stops here, so nothing is logged or reloaded.
        if (!SettingsPanel.adjustFontSize(this.settings, true))
            return;

        SettingsPanel.logSettingEvent(this.settings, "閱讀設定 - 字級", "縮小");
        SettingsPanel.logEvent(this.settings, "epub_setting_font_size", "type", "縮小");
        this.settings.activity.reloadHtml2(this.settings.snapshotState());
    }
}
