/*
 * On click, reads the test account from TestInput and sends a cancel-reservation request for the
 * TestInput sort and item id, using the account's business id, account name and cookie value; the
 * reply goes to CancelResBookCaller.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.model.account.AccountInfo;
import app.request.CancelBookTask;

/**
 * Cancels the test account's reservation of the test book.
 */
public class ReadingBookClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public ReadingBookClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AccountInfo user = TestInput.account(act);
        CancelBookTask.cancelReservation(act, user.businessId, user.account, TestInput.SORT, TestInput.IID, user.cookieValue, new TestApiAct2b.CancelResBookCaller(act));
    }
}
