/*
 * On click, builds a "register" request carrying the app's uuid, adds the test account through
 * TestInput.withAccount, and runs it through DeviceManagementTask; the reply goes to the same
 * CheckDataCaller the check button uses.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.api2.StringApiPara;
import app.request.DeviceManagementTask;

/**
 * Device management: registers this device for the test account.
 */
public class RegisterClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public RegisterClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        StringApiPara para = TestInput.withAccount(act, new StringApiPara("register", act.app.getUuid()));
        DeviceManagementTask.startManagement(act, para, new TestApiAct2b.CheckDataCaller(act));
    }
}
