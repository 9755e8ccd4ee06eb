/*
 * Shows the language choice screen inside a settings activity. Four radio buttons each map to a
 * locale code, and the one matching the app's current language is checked when the view is
 * created. A click logs analytics and stores the chosen code under "appLocale". Subclasses supply
 * the screen-view logging.
 */
package app.settings;

import base.BaseActivity;
import base.BaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.AnalyticsTracker;
import app.util3.AppContext;

import com.galmebex.dp.books.lib.android.R;

public abstract class LanguageSettingFragment<A extends SettingActivity<?>> extends BaseFragment {

    @NonNull
    @Override
    public View createView(@NonNull BaseActivity ba, @NonNull LayoutInflater inflater,
                              @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // After erasure the cast is checked only against SettingActivity, so a host that is not
        // one throws ClassCastException here.
        final A activity = (A) ba;

        View v = inflater.inflate(R.layout.v3_frag_setting_lang, container, false);
        logScreenView(activity);

        bindOption(activity, v, R.id.rbDefault, "default");
        bindOption(activity, v, R.id.rbTraditionalChi, "zh_TW");
        bindOption(activity, v, R.id.rbSimplifiedChi, "zh_CN");
        bindOption(activity, v, R.id.rbEng, "en");

        String appLocale = activity.app.getLanguage();
        // indicate selected option
        switch (appLocale) {
            // Any language value other than the three listed codes, including "default", checks
            // the device-default button.
            case "default": default:
                ((RadioButton)v.findViewById(R.id.rbDefault)).setChecked(true);
                break;
            case "zh_TW":
                ((RadioButton)v.findViewById(R.id.rbTraditionalChi)).setChecked(true);
                break;
            case "zh_CN":
                ((RadioButton)v.findViewById(R.id.rbSimplifiedChi)).setChecked(true);
                break;
            case "en":
                ((RadioButton)v.findViewById(R.id.rbEng)).setChecked(true);
                break;
        }

        return v;
    }

    /**
     * Each button's listener captures its own code, so clicking the "zh_CN" button logs "简体中文" and
     * "簡體" and saves "zh_CN".
     */
    public final void bindOption(@NonNull final A activity, @NonNull View v, @IdRes int id, final String language) {
        v.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ga4ContentType;
                String googleLanguageLabel;
                switch (language) {
                    // "default" and any unlisted code fall here and are logged with the
                    // phone-setting label.
                    default:
                        ga4ContentType = "依手機設定";
                        googleLanguageLabel = "依手機設定";
                        break;
                    case "zh_TW":
                        ga4ContentType = "繁體中文";
                        googleLanguageLabel = "繁體";
                        break;
                    case "zh_CN":
                        ga4ContentType = "简体中文";
                        googleLanguageLabel = "簡體";
                        break;
                    case "en":
                        ga4ContentType = "English";
                        googleLanguageLabel = "English";
                        break;
                }
                // The event is logged only when analytics is enabled, and the second tracker is
                // used only for the 2B app type.
                if (activity.app.isAnalyticsEnabled()) BaseActivity.logEventParam(activity.app, activity.analytics, "setting_language", "content_type", ga4ContentType);
                if (activity.app.getAppType() == AppContext.APP_TYPE_2B) {
                    AnalyticsTracker.sendEvent2(activity.app, "設定/語言", "設定", "語言", googleLanguageLabel);
                }
                // Saved last, after logging; nothing here re-checks buttons or refreshes the
                // screen.
                activity.app.saveString("appLocale", language);
            }
        });
    }

    /**
     * Called once per createView, before the options are bound.
     */
    public abstract void logScreenView(@NonNull A activity);

    public static final String TAG = LanguageSettingFragment.class.getName();
}
