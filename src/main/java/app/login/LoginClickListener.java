/*
 * Login button handler for a LoginFragment. It checks the account field and then the password
 * field, shows a snackbar for the first empty one, and otherwise starts LoginTask with the
 * selected auth id, the app's uuid and an AuthTokenListener bound to the typed account. The soft
 * keyboard is hidden after every click that gets past the early returns.
 */
package app.login;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import app.analytics.AnalyticsTracker;
import app.request.LoginTask;
import app.ui2.DialogUtils;
import app.ui2.UtilityKt;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.login.LoginAct2b;

public class LoginClickListener implements View.OnClickListener {

    public final LoginFragment fragment;

    public LoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        LoginAct2b act2 = fragment.getBaseActivity();
        if (act2 == null) return;

        View fragView = fragment.getView();
        if (fragView == null) return;

        // An already logged-in uid returns before any analytics or validation.
        if (act2.app.isLoggedIn(fragment.loginInfo.uid)) return;

        // The event is sent before validation, so clicks with empty fields are counted too.
        String action = "[libName]/\u66f8\u57ce/\u6703\u54e1/\u767b\u5165".replace("[libName]", fragment.loginInfo.toAccount().getLibName());
        AnalyticsTracker.sendEvent2(act2.app, action, "\u6703\u54e1", "\u767b\u5165\u6703\u54e1", "\u767b\u5165");

        // Both fields use the id etVal, so each is looked up inside its own row container first.
        EditText etAcct = fragView.findViewById(R.id.rlAcct).findViewById(R.id.etVal);
        EditText etPwd = fragView.findViewById(R.id.rlPwd).findViewById(R.id.etVal);
        String account = etAcct.getText().toString();
        if (account.isEmpty()) {
            UtilityKt.showSnackbarRes(act2, act2.getMainLayout(), R.string.account_enter, R.drawable.icon_remind_notice);
        } else {
            String password = etPwd.getText().toString();
            if (password.isEmpty()) {
                UtilityKt.showSnackbarRes(act2, act2.getMainLayout(), R.string.password_enter, R.drawable.icon_remind_notice);
            } else {
                // The auth id comes from the tag on the account/password block; a null id only
                // logs an error, and no login starts.
                Integer authId = LoginFragment.SelectedIdTag.from(fragView.findViewById(R.id.llAcctPwd)).selectedId;
                if (authId == null) {
                    Log.e("Sam-E", "prvDoLogin(): tag.getAuthId() == null");
                } else {
                    int authIdValue = authId;
                    String deviceId = act2.app.getUuid();
                    LoginTask.startLogin(fragment.getBaseActivity(), fragment.loginInfo.uid, authIdValue, account, password,
                            deviceId, new LoginFragment.AuthTokenListener(fragment, account));
                }
            }
        }
        // Reached on every branch, including failed validation and a missing auth id.
        DialogUtils.hideSoftInput(v);
    }
}
