/*
 * Handles the larger-font button. It raises the stored text size by one, then logs the change and
 * reloads the page content.
 */
package app.reader;

import android.view.View;

public class FontSizeUpListener implements View.OnClickListener {
    public final SettingsPanel panel;

    public FontSizeUpListener(SettingsPanel lk) {
        panel = lk;
    }

    @Override
    public void onClick(View vv) {
        // Returns false at the upper limit of 24, where a snackbar is shown and nothing is logged
        // or reloaded.
        if (!SettingsPanel.adjustFontSize(this.panel, false)) {
            return;
        }

        SettingsPanel.logSettingEvent(this.panel,"閱讀設定 - 字級", "放大");
        SettingsPanel.logEvent(this.panel, "epub_setting_font_size", "type", "放大");
        // The reload keeps the panel's saved reading position, if one is set.
        panel.activity.reloadHtml2(this.panel.snapshotState());
    }
}
