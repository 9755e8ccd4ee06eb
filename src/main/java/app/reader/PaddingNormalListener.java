/*
 * Handles the normal margin button. After logging analytics, it stores padding level 1, highlights
 * only this button and reloads the page at the panel's saved position.
 */
package app.reader;

import android.view.View;

public class PaddingNormalListener implements View.OnClickListener {
    public final SettingsPanel panel;

    public PaddingNormalListener(SettingsPanel lk) {
        this.panel = lk;
    }

    public void onClick(View v) {
        SettingsPanel.logSettingEvent(this.panel, "閱讀設定 - 邊距", "正常");
        SettingsPanel.logEvent(this.panel, "epub_setting_border", "type", "正常");
        panel.updatePaddingButtons(1);
        panel.activity.reloadHtml2(panel.snapshotState());
    }
}
