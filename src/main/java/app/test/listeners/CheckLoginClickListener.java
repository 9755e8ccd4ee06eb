/*
 * On click, builds a "check" request carrying the app's uuid, lets TestInput add the test account
 * to it, and hands it to DeviceManagementTask, whose reply goes to the activity's CheckDataCaller.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.api2.StringApiPara;
import app.request.DeviceManagementTask;

/**
 * Device management: checks this device against the test account.
 */
public class CheckLoginClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public CheckLoginClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        // The action string "check" is the only difference from the register button, which builds
        // the same request with "register".
        StringApiPara para = TestInput.withAccount(act, new StringApiPara("check", act.app.getUuid()));
        DeviceManagementTask.startManagement(act, para, new TestApiAct2b.CheckDataCaller(act));
    }
}
