/*
 * On click, wraps 0 in an IntApiPara, adds the test account through TestInput.withAccount, and
 * fetches the lending history; LendHisCaller receives the reply.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.api2.IntApiPara;
import app.request.LendHistoryTask;

/**
 * First page of the test account's lending history (period 0).
 */
public class TokenBookClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public TokenBookClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        IntApiPara query = TestInput.withAccount(act, new IntApiPara(0));
        // Two separate zeros reach the task: one inside the query and one passed here as its own
        // argument.
        LendHistoryTask.fetchLendHistory(act, query, 0, new TestApiAct2b.LendHisCaller(act));
    }
}
