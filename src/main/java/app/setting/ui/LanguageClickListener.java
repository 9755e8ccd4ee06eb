/*
 * Swaps the settings list for the language preference screen. The host activity supplies the
 * preference fragment, and this listener replaces the main container with it using a slide
 * animation. It then retitles the activity's header and records a page view.
 */
package app.setting.ui;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsTracker;
import com.radaee.viewlib.R;
import com.galmebex.dp.books.lib.android.setting.SettingAct2b;
import app.settings.LanguageSettingFragment;

public class LanguageClickListener implements View.OnClickListener {

    public final SettingFragment fragment;

    public LanguageClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SettingAct2b act = (SettingAct2b) fragment.getBaseActivity();
        if (act != null) {
            LanguageSettingFragment languageSettingFragment = act.createPreferenceFragment();
            FragmentTransaction fragmentTransaction = act.getSupportFragmentManager().beginTransaction();

            // The tag is stored on the activity before the transaction, so the activity's recorded
            // current tag matches the tag the fragment is registered under.
            act.currentFragmentTag = LanguageSettingFragment.TAG;
            fragmentTransaction.setCustomAnimations(R.anim.translate_in_from_right_500, R.anim.translate_out_to_left_500);
            // Replace removes whatever fragment currently occupies flMain. The commit is
            // asynchronous, so the new fragment is not attached when the title changes below.
            fragmentTransaction.replace(com.galmebex.dp.books.lib.android.R.id.flMain, languageSettingFragment, act.currentFragmentTag).commit();

            TextView actTitle = act.findViewById(com.galmebex.dp.books.lib.android.R.id.tvActTitle);
            actTitle.setText(act.getStringFormatted(com.galmebex.dp.books.lib.android.R.string.language));
            AnalyticsTracker.sendPageView2(act.app, "設定/語言");
        }
    }
}
