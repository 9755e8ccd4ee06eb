/*
 * Sends one reservation request on each click, taking library, account and cookie from the stored
 * test account and the book, item and sort from TestInput; ResBookCaller receives the reply.
 */
package apitest;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.model.account.AccountInfo;
import app.request.ReservationTask;

/**
 * Reserves the test book for the test account.
 */
public class ResBookClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public ResBookClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AccountInfo user = TestInput.account(act);
        ReservationTask.sendReservation(act, user.businessId, user.account, TestInput.BOOK_UID, TestInput.IID, TestInput.SORT, user.cookieValue, new TestApiAct2b.ResBookCaller(act));
    }
}
