package apitest;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.model.account.AccountInfo;
import app.request.UpdateUserTask;

/**
 * Sends the test account's own e-mail and password back as its user data.
 */
public class UpdUserDataClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public UpdUserDataClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AccountInfo user = TestInput.account(act);
        UpdateUserTask.startUpdateUser(act, user.businessId, user.account, user.email, TestInput.PASSWORD, TestInput.PASSWORD, user.cookieValue, new TestApiAct2b.UpdUserDataCaller(act));
    }
}
