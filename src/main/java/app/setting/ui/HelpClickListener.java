/*
 * Opens the help screen from the settings list. When the fragment still has an activity, it starts
 * the help activity with a fade-in transition and records a page view. If the activity is gone,
 * the click does nothing.
 */
package app.setting.ui;

import android.content.Intent;
import android.view.View;

import app.analytics.AnalyticsTracker;
import com.radaee.viewlib.R;
import com.galmebex.dp.books.lib.android.help.HelpAct2b;
import com.galmebex.dp.books.lib.android.setting.SettingAct2b;

public class HelpClickListener implements View.OnClickListener {

    public final SettingFragment fragment;

    public HelpClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SettingAct2b act = (SettingAct2b) fragment.getBaseActivity();
        if (act != null) {
            act.startActivity(new Intent(act, HelpAct2b.class));
            // This must run right after startActivity to replace the default transition for that
            // launch.
            act.overridePendingTransition(R.anim.alpha_in_500, R.anim.steady);
            AnalyticsTracker.sendPageView2(act.app, "設定/使用說明");
        }
    }
}
