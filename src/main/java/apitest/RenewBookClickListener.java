package apitest;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.libapi.RenewBookRequest;
import app.model.account.AccountInfo;

/**
 * Renews the test account's loan of the test book (loan id 0).
 */
public class RenewBookClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public RenewBookClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AccountInfo user = TestInput.account(act);
        RenewBookRequest.renewBook(act, user.businessId, user.account, TestInput.SORT, 0, TestInput.IID, TestInput.ISP, user.cookieValue, new TestApiAct2b.RenewBookCaller(act));
    }
}
