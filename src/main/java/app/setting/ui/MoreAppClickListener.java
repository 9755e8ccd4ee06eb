/*
 * On click, gets the fragment's host activity, casts it to SettingAct2b and starts an ACTION_VIEW
 * intent on the URL read from a string resource.
 */
package app.setting.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.setting.SettingAct2b;

/**
 * The "more apps" row: opens the maker's app list (R.string.more_app_url) in a viewer app.
 */
public class MoreAppClickListener implements View.OnClickListener {
    public final SettingFragment fragment;

    public MoreAppClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The host must be a SettingAct2b; any other non-null activity makes this cast throw
        // ClassCastException.
        SettingAct2b act = (SettingAct2b) this.fragment.getBaseActivity();
        // A null host activity makes the click do nothing.
        if (act != null) {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(act.getStringFormatted(R.string.more_app_url))));
        }
    }
}
