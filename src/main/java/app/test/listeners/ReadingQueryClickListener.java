/*
 * On click, packs the test library uid, theme id and tag id into a Badge and passes it to
 * GetThemeData3Caller.fetchThemeData3; the reply is handed to the activity's ThemeData3Caller.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.libapi.GetThemeData3Caller;
import model.Badge;

/**
 * First page of the books of a test theme tag (the Kotlin caller).
 */
public class ReadingQueryClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public ReadingQueryClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        GetThemeData3Caller.fetchThemeData3(act, new Badge(TestInput.LIB_UID, TestInput.THEME_ID, TestInput.TAG_ID), new TestApiAct2b.ThemeData3Caller(act));
    }
}
