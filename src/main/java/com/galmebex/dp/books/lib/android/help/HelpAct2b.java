/*
 * Runs a four-page help screen. Each page is a new HelpFragment that gets its position as the
 * "index" argument. The screen supplies two hex color strings to the HelpActivity base, one for
 * even pages and one for odd pages, and logs a view_screen analytics event from initData.
 */
package com.galmebex.dp.books.lib.android.help;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.help.HelpFragment;
import app.help2.HelpActivity;

import base.BaseActivity;

import com.galmebex.dp.books.lib.android.app.App;

public class HelpAct2b extends HelpActivity<App> {
    public static final int DEFAULT_PAGE = 0;

    @Override
    @NonNull
    public HelpFragment createPage(int index) {
        // The page reads its position from this "index" bundle entry, so the key must match what
        // HelpFragment looks up.
        HelpFragment frag = new HelpFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void initData() {
        BaseActivity.logEventParam(this.app, this.analytics, "view_screen", "screen_name", "/設定/使用說明");
    }

    @Override
    public int getPageCount() {
        return 4;
    }

    @Override
    @NonNull
    public String getEvenColor() {
        // Six hex digits with no leading '#'.
        return "E49300";
    }

    @Override
    @NonNull
    public String getOddColor() {
        return "37B269";
    }
}
