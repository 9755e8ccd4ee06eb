/*
 * Supplies the settings screen's fragments: a SettingFragment as the content, a
 * LanguageOptionFragment for language preferences, and a tag under which the content is found
 * again.
 */
package com.galmebex.dp.books.lib.android.setting;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import base.BaseFragment;

import com.galmebex.dp.books.lib.android.app.App;

import app.settings.LanguageSettingFragment;
import app.settings.SettingActivity;

import app.setting.ui.LanguageOptionFragment;
import app.setting.ui.SettingFragment;

public class SettingAct2b extends SettingActivity<App> {

    public static final int DEFAULT_VALUE = 0;

    @Override
    @NonNull
    public BaseFragment<?> createContentFragment() {
        return new SettingFragment();
    }

    @NonNull
    public LanguageSettingFragment<?> createPreferenceFragment() {
        return new LanguageOptionFragment();
    }

    @Override
    public BaseFragment<?> getCurrentFragment() {
        // Returns the settings fragment only when one is registered under that tag, is visible and
        // really is a SettingFragment. Otherwise it returns null.
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment2 = manager.findFragmentByTag(SettingFragment.fragmentName);
        if (fragment2 != null && fragment2.isVisible() && fragment2 instanceof SettingFragment) {
            return (BaseFragment<?>) fragment2;
        }
        return null;
    }

    @Override
    public String createFragmentTag() {
        // Returns the same constant that getCurrentFragment searches by.
        return SettingFragment.fragmentName;
    }
}
