/*
 * On click, starts a quota request for TestInput's library uid, sort and item id with the flag set
 * to true and a null final argument; the reply goes to the activity's QuotaDataCaller.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.request.AsyncHttpGetQuotaData;

/**
 * Copies and loans of the test book in the test library.
 */
public class ReadingBookInfoClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public ReadingBookInfoClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AsyncHttpGetQuotaData.start(act, TestInput.LIB_UID, TestInput.SORT, TestInput.IID, true, new TestApiAct2b.QuotaDataCaller(act), null);
    }
}
