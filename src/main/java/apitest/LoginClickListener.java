package apitest;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.request.LoginTask;

/**
 * Logs the test login in to the test library; LoginCaller stores the account.
 */
public class LoginClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public LoginClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        LoginTask.startLogin(act, TestInput.LIB_UID, TestInput.AUTH_ID, TestInput.LOGIN, TestInput.PASSWORD, act.app.getUuid(), new TestApiAct2b.LoginCaller(act, TestInput.LOGIN));
    }
}
