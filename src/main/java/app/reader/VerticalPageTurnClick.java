/*
 * Click listener that switches the reader to top-down scrolling, mirroring the horizontal listener
 * with false. It logs the choice, updates the scroll buttons, reloads the HTML from a settings
 * snapshot, stores EpubPageIsHorizon as false and refreshes the page-number views.
 */
package app.reader;

import android.content.SharedPreferences;
import android.view.View;

public class VerticalPageTurnClick implements View.OnClickListener {
    //---------------------------------------------------------------------------------------------
    // SettingsPanel
    private final SettingsPanel settings;


    //---------------------------------------------------------------------------------------------
    public VerticalPageTurnClick(SettingsPanel aSettingsPanel) {
        this.settings = aSettingsPanel;
    }


    @Override
    public void onClick(View v) {
        SettingsPanel.logSettingEvent(this.settings, "閱讀設定 - 翻頁方向", "上下捲動");
        SettingsPanel.logEvent(this.settings, "epub_setting_page_turn", "type", "上下捲動");
        this.settings.updateScrollButtons(false);
        this.settings.activity.reloadHtml2(this.settings.snapshotState());

        SharedPreferences.Editor se = this.settings.activity.app.getPrefs().edit();
        se.putBoolean("EpubPageIsHorizon", false);
        // commit writes synchronously on this thread, so the flag is stored before
        // updatePageNoViews runs.
        se.commit();

        this.settings.activity.updatePageNoViews();
    }
}
