/*
 * Back-button handler that first asks the activity to hide the login panel; only when
 * hideLoginPanel returns false does it log an error and call goBack.
 */
package app.login;

import android.util.Log;
import android.view.View;

import com.galmebex.dp.books.lib.android.login.LoginAct2b;

public class BackClickListener implements View.OnClickListener {

    public final LoginAct2b activity;

    public BackClickListener(LoginAct2b activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (!activity.hideLoginPanel()) {
            Log.e("Sam-E", "ivBack.onClick(): !prvOnBackPressedLoginFrag()");
            activity.goBack();
        }
    }
}
