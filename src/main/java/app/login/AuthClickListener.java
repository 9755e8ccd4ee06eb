package app.login;

import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import app.library2.AuthMethodList.AuthMethod;

import com.galmebex.dp.books.lib.android.login.LoginAct2b;
import com.galmebex.dp.books.lib.android.login.LoginOAuthAct;

public class AuthClickListener implements View.OnClickListener {

    public final LoginFragment fragment;

    public AuthClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        LoginAct2b act2 = fragment.getBaseActivity();
        if (act2 == null) {
            Log.e("Sam-E", "tvAuth.onClick(): act2 == null");
            return;
        }

        // The tag on the clicked view carries the auth id that was chosen.
        LoginFragment.AuthTag tag = LoginFragment.AuthTag.from(v);
        @Nullable AuthMethod auth = fragment.loginInfo.auths.findById(tag.authId);
        View rootView = fragment.getView();
        // An unknown auth id, or a fragment without a view, ends the click with only a log.
        if ((auth == null) || (rootView == null)) {
            Log.e("Sam-E", "tvAuth.onClick(): auth2 == null");
            return;
        }

        // OAuth opens its own activity and closes this one after a delay. Other methods show the
        // account/password form in place.
        if (auth.isOAuth()) {
            LoginOAuthAct.launch(act2, fragment.loginInfo, auth);
            act2.finishDelayed();
        } else {
            fragment.showAccountPasswordForm(act2, rootView, auth, true);
        }
    }
}
