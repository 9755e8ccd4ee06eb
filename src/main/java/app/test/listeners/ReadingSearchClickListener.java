/*
 * On click, reads the test account from TestInput and sends a lend-out request for TestInput's
 * book uid, item id, sort and ISP, with the account's business id, account and cookie value;
 * LendOutCaller gets the reply.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.model.account.AccountInfo;
import app.request.LendOutTask;

/**
 * Borrows the test book for the test account.
 */
public class ReadingSearchClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public ReadingSearchClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AccountInfo user = TestInput.account(act);
        LendOutTask.sendLendOut(act, user.businessId, user.account, TestInput.BOOK_UID, TestInput.IID, TestInput.SORT, TestInput.ISP, user.cookieValue, new TestApiAct2b.LendOutCaller(act));
    }
}
