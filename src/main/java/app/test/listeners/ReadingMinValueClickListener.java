/*
 * On click, builds a Quota query from the test library uid, sort, category id and sub-category id
 * plus Integer.MIN_VALUE as its last value, and passes it to LibBookListTask; the paged reply goes
 * to PagedDataCaller.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.request.LibBookListTask;
import model.Quota;

/**
 * First page of the books of one test category.
 */
public class ReadingMinValueClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public ReadingMinValueClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        Quota query = new Quota(TestInput.LIB_UID, TestInput.SORT, TestInput.CATEGORY_ID, TestInput.SUB_CATEGORY_ID, Integer.MIN_VALUE);
        LibBookListTask.fetchLibBooks(act, query, new TestApiAct2b.PagedDataCaller(act));
    }
}
