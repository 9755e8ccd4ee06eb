/*
 * Click listener that switches the reader to left-right page turning. It logs the choice, sets the
 * scroll buttons for horizontal mode, reloads the HTML from a settings snapshot, saves the mode as
 * true under EpubPageIsHorizon and refreshes the page-number views.
 */
package app.reader;

import android.content.SharedPreferences;
import android.view.View;

public class HorizontalPageTurnClick implements View.OnClickListener {
    //---------------------------------------------------------------------------------------------
    // SettingsPanel
    private final SettingsPanel settings;


    //---------------------------------------------------------------------------------------------
    public HorizontalPageTurnClick(SettingsPanel aSettingsPanel) {
        this.settings = aSettingsPanel;
    }


    @Override
    public void onClick(View v) {
        SettingsPanel.logSettingEvent(this.settings, "閱讀設定 - 翻頁方向", "左右翻頁");
        SettingsPanel.logEvent(this.settings, "epub_setting_page_turn", "type", "左右翻頁");
        this.settings.updateScrollButtons(true);
        this.settings.activity.reloadHtml2(this.settings.snapshotState());
        SharedPreferences.Editor se = this.settings.activity.app.getPrefs().edit();
        se.putBoolean("EpubPageIsHorizon", true);
        // commit writes the preference synchronously on this thread, so the flag is stored before
        // the page-number views are refreshed.
        se.commit();

        this.settings.activity.updatePageNoViews();
    }
}
