/*
 * Starts the forgotten-password request on each click with only the fixed test library and login,
 * so unlike the account-based listeners it reads no stored account; GenericResultCaller receives
 * the result.
 */
package apitest;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.request.FindPasswordTask;

/**
 * Asks for the test login's forgotten password.
 */
public class FindPwdClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public FindPwdClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        FindPasswordTask.startFindPassword(act, TestInput.LIB_UID, TestInput.LOGIN, new TestApiAct2b.GenericResultCaller(act));
    }
}
