/*
 * On click, fetches theme data for TestInput.LIB_UID and TestInput.THEME_ID through
 * GetThemeDataCaller and delivers it to a ThemeData2Caller bound to this activity.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.libapi.GetThemeDataCaller;

/**
 * Tags of a test theme (the Kotlin caller).
 */
public class ReadingPageClickListener implements View.OnClickListener {
    /**
     * Serves both as the request context and as the owner of the result caller.
     */
    @NonNull
    public final TestApiAct2b act;

    public ReadingPageClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        GetThemeDataCaller.fetchThemeData(act, TestInput.LIB_UID, TestInput.THEME_ID, new TestApiAct2b.ThemeData2Caller(act));
    }
}
