/*
 * On click, reads the test account from TestInput and requests its lending policy through
 * AsyncHttpGetPolicy with the business id and account; GetPolicyCaller receives the reply.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.model.account.AccountInfo;
import app.request.AsyncHttpGetPolicy;

/**
 * Lending policy of the test library for the test account.
 */
public class ReadingTokenFlagClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public ReadingTokenFlagClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AccountInfo user = TestInput.account(act);
        // The same user.account string fills both the third and the fourth parameter of this call.
        AsyncHttpGetPolicy.start(act, user.businessId, user.account, user.account, true, new TestApiAct2b.GetPolicyCaller(act));
    }
}
