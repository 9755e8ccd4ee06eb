/*
 * On click, fetches the data of the library with TestInput.LIB_UID through LibDataTask and sends
 * the reply to a LibData1Caller built on the same activity.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.request.LibDataTask;

/**
 * Details of the test library.
 */
public class ReadingDataClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public ReadingDataClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        LibDataTask.fetchLibData(act, TestInput.LIB_UID, new TestApiAct2b.LibData1Caller(act));
    }
}
