/*
 * Language preference screen whose only change is how its screen view is logged. It reports a
 * "view_screen" event with the screen name parameter for the language page, through the activity's
 * app and analytics objects.
 */
package app.setting.ui;

import androidx.annotation.NonNull;

import base.BaseActivity;
import com.galmebex.dp.books.lib.android.setting.SettingAct2b;
import app.settings.LanguageSettingFragment;
import app.settings.SettingActivity;

public class LanguageOptionFragment extends LanguageSettingFragment {

    @Override
    public void logScreenView(@NonNull SettingActivity settingActivity) {
        // The cast assumes the hosting settings activity is always the SettingAct2b subclass; any
        // other host would throw ClassCastException.
        SettingAct2b act2b = (SettingAct2b) settingActivity;
        BaseActivity.logEventParam(act2b.app, act2b.analytics, "view_screen", "screen_name", "/設定/語言");
    }
}
