package apitest;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.model.account.AccountInfo;
import app.request.UpdateUserTask;

/**
 * Sends the test account's own password back as its user data, with no e-mail, which keeps the
 * one the library holds: the screen's login leaves the account's e-mail unknown.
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
        UpdateUserTask.startUpdateUser(act, user.businessId, user.account, "", TestInput.PASSWORD, TestInput.PASSWORD, user.cookieValue, new TestApiAct2b.UpdUserDataCaller(act));
    }
}
