/*
 * Sends one return request on each click for the test book, with the library, account and cookie
 * of the stored test account and the fixed sort code; RetBookCaller receives the reply.
 */
package apitest;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.model.account.AccountInfo;
import app.request.ReturnBookTask;

/**
 * Returns the test account's loan of the test book.
 */
public class RetBookClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public RetBookClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AccountInfo user = TestInput.account(act);
        ReturnBookTask.returnBook(act, user.businessId, user.account, TestInput.IID, TestInput.SORT, user.cookieValue, new TestApiAct2b.RetBookCaller(act));
    }
}
