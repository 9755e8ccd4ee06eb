/*
 * Opens the terms-of-service page in the in-app browser and logs two analytics records for the
 * view. The browser is only opened when the fragment still has a context. Both analytics calls
 * still run whenever the activity is present.
 */
package app.setting.ui;

import android.content.Context;
import android.view.View;

import app.analytics.AnalyticsTracker;
import base.BaseActivity;
import com.galmebex.dp.books.lib.android.setting.SettingAct2b;
import app.ui2.DialogUtils;

import java.util.Objects;

public class TermsClickListener implements View.OnClickListener {
    public final SettingFragment fragment;

    public TermsClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SettingAct2b act = (SettingAct2b) this.fragment.getBaseActivity();
        if (act != null) {
            Objects.requireNonNull(this.fragment);
            Context context = this.fragment.getContext();
            // The fragment can have an activity but report no context during detachment; the page
            // is skipped then, yet the view is still logged below.
            if (context != null) {
                DialogUtils.openInAppBrowser(context, "https://terms.example/setting_terms_app/setting_terms_app.html");
            }
            // The same screen is recorded through two channels, an event with a screen name and a
            // page view, with slightly different path formats.
            BaseActivity.logEventParam(act.app, act.analytics, "view_screen", "screen_name", "/設定/服務條款");
            AnalyticsTracker.sendPageView2(act.app, "設定/服務條款");
        }
    }
}
