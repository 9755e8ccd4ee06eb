/*
 * Fills a fresh ApiPara with the test account's library, account and cookie lists, then starts the
 * user-data request with its flag set to true; UserDataCaller receives the data.
 */
package apitest;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.api2.ApiPara;
import app.request.AsyncHttpGetUserData;

/**
 * User data of the test account.
 */
public class GetUserDataClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public GetUserDataClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        ApiPara para = TestInput.withAccount(act, new ApiPara());
        AsyncHttpGetUserData.start(act, para, true, new TestApiAct2b.UserDataCaller(act), null);
    }
}
