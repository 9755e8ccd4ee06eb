/*
 * Inflates the settings menu and wires each entry to its listener. Every row (language, help,
 * contact, more apps, terms) gets a click listener holding this fragment and a touch listener that
 * tints with the app's shared color. Each listener looks up the activity through this fragment
 * only when clicked, so no activity reference is kept at creation. The version label is filled
 * once from the installed package's version name.
 */
package app.setting.ui;

import app.ui.BackgroundTintTouchListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.BaseActivity;
import base.BaseFragment;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.setting.SettingAct2b;
import app.common.ContextUtils;
import app.util3.AppContext;

public class SettingFragment extends BaseFragment {

    /**
     * The class name serves as a stable identifier, so it is not affected by instance state.
     */
    @NonNull
    public static final String fragmentName = SettingFragment.class.getName();

    @NonNull
    @Override
    public View createView(@NonNull BaseActivity activity, @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SettingAct2b act2b = (SettingAct2b) activity;
        // attachToRoot is false because the base fragment attaches the returned view itself;
        // attaching here would add it twice.
        View view = inflater.inflate(R.layout.frag_setting, container, false);

        View tvLang = view.findViewById(R.id.tvLang);
        tvLang.setOnClickListener(new LanguageClickListener(this));
        // A separate touch listener instance is created per row, each reading the tint color
        // current at view creation.
        tvLang.setOnTouchListener(new BackgroundTintTouchListener(AppContext.tintColor));

        View tvHelp = view.findViewById(R.id.tvHelp);
        tvHelp.setOnClickListener(new HelpClickListener(this));
        tvHelp.setOnTouchListener(new BackgroundTintTouchListener(AppContext.tintColor));

        View tvContactUs = view.findViewById(R.id.tvContactUs);
        tvContactUs.setOnClickListener(new ContactUsClickListener(this));
        tvContactUs.setOnTouchListener(new BackgroundTintTouchListener(AppContext.tintColor));

        View tvMoreApp = view.findViewById(R.id.tvMoreApp);
        tvMoreApp.setOnClickListener(new MoreAppClickListener(this));
        tvMoreApp.setOnTouchListener(new BackgroundTintTouchListener(AppContext.tintColor));

        View tvTermsOfService = view.findViewById(R.id.tvTermsOfService); // 服務條款
        tvTermsOfService.setOnClickListener(new TermsClickListener(this));
        tvTermsOfService.setOnTouchListener(new BackgroundTintTouchListener(AppContext.tintColor));

        TextView tvVersion = view.findViewById(R.id.tvVersion);
        // This uses the fragment's context, which is non-null while the view is being created.
        tvVersion.setText(ContextUtils.getVersionName(this.getContext()));
        return view;
    }
}
