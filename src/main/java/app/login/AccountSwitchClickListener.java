/*
 * Click handler that moves away from the account shown in a LoginFragment: when that account's uid
 * is logged in, it logs it out, then either jumps straight to OAuth login or puts the fragment
 * back into its login state and records the screen. A click while the uid is not logged in, or
 * while the fragment has no activity or view, does nothing.
 */
package app.login;

import android.view.View;

import app.library2.AuthMethodList.AuthMethod;

import com.galmebex.dp.books.lib.android.login.LoginAct2b;
import com.galmebex.dp.books.lib.android.login.LoginOAuthAct;

import java.util.ArrayList;

public class AccountSwitchClickListener implements View.OnClickListener {

    public final LoginFragment fragment;

    public AccountSwitchClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        LoginAct2b act2 = fragment.getBaseActivity();
        if (act2 == null) return;

        View fragView = fragment.getView();
        if (fragView == null) return;

        if (act2.app.isLoggedIn(fragment.loginInfo.uid)) {
            act2.app.logout(fragment.loginInfo.uid);

            // 帳密和所有面板得回復
            // 只有一種 OAuth 驗證時直接跳去 OAuth 登入
            ArrayList<AuthMethod> methods = fragment.loginInfo.auths;
            // Example: one OAuth method skips the form, while two methods, or a single non-OAuth
            // method, take the else branch.
            if ((methods.size() == 1) && methods.get(0).isOAuth()) {
                LoginOAuthAct.launch(act2, fragment.loginInfo, methods.get(0));
                act2.finishDelayed();
            } else {
                fragment.showLoginState(act2, fragView, true);
                LoginFragment.logLoginOrStatusScreen(act2, fragment.loginInfo.toAccount());
                LoginFragment.sendLoginOrStatusPageView(act2.app, fragment.loginInfo.toAccount());
            }
        }
    }
}
