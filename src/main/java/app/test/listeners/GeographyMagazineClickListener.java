/*
 * On click, starts a search in the test library for TestInput.KEYWORD, passing the library uid and
 * keyword together as a KeyValue with 0 as the third argument; results go to the activity's
 * SearchBookDataCaller.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.request.AsyncHttpSearchBookData;
import model.KeyValue;

/**
 * First page of a keyword search in the test library.
 */
public class GeographyMagazineClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public GeographyMagazineClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AsyncHttpSearchBookData.start(act, new KeyValue(TestInput.LIB_UID, TestInput.KEYWORD), 0, new TestApiAct2b.SearchBookDataCaller(act));
    }
}
