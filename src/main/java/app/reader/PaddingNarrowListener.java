/*
 * Handles the narrow margin button. After logging analytics, it stores padding level 0, highlights
 * only this button and reloads the page at the panel's saved position.
 */
package app.reader;

import android.view.View;

public class PaddingNarrowListener implements View.OnClickListener {
    public final SettingsPanel panel;

    public PaddingNarrowListener(SettingsPanel lk) {
        this.panel = lk;
    }

    public void onClick(View v) {
        SettingsPanel.logSettingEvent(this.panel,"閱讀設定 - 邊距", "窄");
        SettingsPanel.logEvent(this.panel, "epub_setting_border", "type", "窄");
        panel.updatePaddingButtons(0);
        panel.activity.reloadHtml2(panel.snapshotState());
    }
}
