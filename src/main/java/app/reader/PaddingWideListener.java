/*
 * Handles the wide margin button. After logging analytics, it stores padding level 2, highlights
 * only this button and reloads the page at the panel's saved position.
 */
package app.reader;

import android.view.View;

public class PaddingWideListener implements View.OnClickListener {
    public final SettingsPanel panel;

    public PaddingWideListener(SettingsPanel lk) {
        this.panel = lk;
    }

    public void onClick(View v) {
        SettingsPanel.logSettingEvent(this.panel, "閱讀設定 - 邊距", "寬");
        SettingsPanel.logEvent(this.panel, "epub_setting_border", "type", "寬");
        panel.updatePaddingButtons(2);
        panel.activity.reloadHtml2(panel.snapshotState());
    }
}
