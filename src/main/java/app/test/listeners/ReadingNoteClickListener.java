/*
 * On click, requests theme products of TestInput.LIB_UID from AsyncHttpGetThemeProdData with a
 * null second argument and true as flag; the activity's ThemeProdDataCaller receives the reply.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.request.AsyncHttpGetThemeProdData;

/**
 * Theme products of the test library.
 */
public class ReadingNoteClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public ReadingNoteClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AsyncHttpGetThemeProdData.start(act, TestInput.LIB_UID, null, true, new TestApiAct2b.ThemeProdDataCaller(act));
    }
}
