/*
 * Hosts the settings screen: one content fragment in flMain chosen by the subclass, plus a back
 * button and back key that either return to the main fragment or finish. The fragment tag survives
 * recreation through a retained payload written in onDestroy and read in onCreate. The language in
 * use at first open is kept in saved state, so leaving can report whether it changed.
 */
package app.settings;

import base.BaseActivity;
import base.BaseFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsTracker;
import app.common.ContextUtils;
import app.ui.ImageTintHelper;
import app.ui.fragment.RetainedFragment;
import app.ui.fragment.SerializableModel;
import app.util3.AppContext;
import app.util4.StringHelper;

import com.radaee.viewlib.R;

public abstract class SettingActivity<A extends AppContext> extends BaseActivity<A> {

    /**
     * Baseline for the appLocChanged result; it is restored from saved state so that recreation
     * keeps the first value.
     */
    public String initialLanguage;

    public String currentFragmentTag = "";

    /**
     * Retained payload whose value holds the last fragment tag.
     */
    public static class SettingState extends SerializableModel {
        public String value = "";

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString(value);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.galmebex.dp.books.lib.android.R.layout.v3_act_setting);

        // recover payload
        SettingState state = (SettingState) takeRetainedTask();

        bindBackButton();

        // remember the locale in use when the screen was opened
        String savedLanguage = savedInstanceState != null ? savedInstanceState.getString("initialLanguage") : null;
        // A saved value wins over the current language. For example, if the screen is opened in
        // "en", switched to "zh_TW", then rotated, the baseline stays "en".
        initialLanguage = savedLanguage != null ? savedLanguage : app.getLanguage();
        // A recovered payload means a previous instance existed, so the first fragment and the
        // screen-view events are not added again.
        if (state == null) {
            switchToFragment(true);
            logEventParam(app, analytics, "view_screen", "screen_name", "/設定/主頁");
            if (app.getAppType() == AppContext.APP_TYPE_2B) {
                AnalyticsTracker.sendPageView2(app, "設定");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("initialLanguage", initialLanguage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SettingState state = new SettingState();
        state.value = this.currentFragmentTag;
        // The tag is passed on only when retainedFragment is not null.
        if (retainedFragment != null) retainedFragment.payload = state;
    }

    /** switch to a different fragment with sliding animation. */
    public final void switchToFragment(boolean isForward) {
        BaseFragment<?> fragment = createContentFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Forward slides the new fragment in from the right; backward slides it in from the left.
        if (isForward) transaction.setCustomAnimations(R.anim.translate_in_from_right_500, R.anim.translate_out_to_left_500);
        else transaction.setCustomAnimations(R.anim.translate_in_from_left_500, R.anim.translate_out_to_right_500);

        // The tag is assigned before replace uses it, and the commit runs asynchronously.
        transaction.replace(com.galmebex.dp.books.lib.android.R.id.flMain, fragment, (currentFragmentTag = createFragmentTag())).commit();
        ((TextView)findViewById(com.galmebex.dp.books.lib.android.R.id.tvActTitle))
                .setText(getStringFormatted(com.galmebex.dp.books.lib.android.R.string.setting_my));
    }

    /** Goes back to the main fragment, or leaves the screen when already on it. */
    @Override
    public void onBackPressed() {
        if (getCurrentFragment() == null) {
            switchToFragment(/*forward=*/false);
        } else {
            goBack();
        }
    }

    @Override
    public void goBack () {
        Intent intent = new Intent();
        // True when the language changed while the screen was open, e.g. "en" at open and "zh_CN"
        // now.
        intent.putExtra("appLocChanged", !initialLanguage.equals(app.getLanguage()));
        // The result code is always RESULT_CANCELED, so callers must read the extra.
        ContextUtils.finishWithResult(this, RESULT_CANCELED, intent, R.anim.translate_out_to_right_500);
    }

    @Override
    public void bindBackButton() {
        ImageView v = (ImageView) findViewById(com.galmebex.dp.books.lib.android.R.id.ivBack);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity<A> activity = SettingActivity.this;
                // Makes the same choice as onBackPressed, so the on-screen arrow and the back key
                // behave alike.
                if (activity.getCurrentFragment() == null) {
                    activity.switchToFragment(false);
                } else {
                    activity.goBack();
                }
            }
        });
        ImageTintHelper.applyTintOnTouch(AppContext.tintColor, v);
    }

    /**
     * Called on every switch, so each switch shows a new fragment instance.
     */
    @NonNull public abstract BaseFragment<?> createContentFragment();

    /**
     * Both back paths read null as not being on the main page.
     */
    @Nullable public abstract BaseFragment<?> getCurrentFragment();

    /**
     * Called on every switch; its value becomes currentFragmentTag.
     */
    public abstract String createFragmentTag();
}
