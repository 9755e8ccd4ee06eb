/*
 * Base for login-activity fragments that requires each one to accept PolicyData rules through
 * bindRules.
 */
package app.login;

import androidx.annotation.NonNull;

import app.library2.PolicyData;
import base.BaseFragment;
import com.galmebex.dp.books.lib.android.login.LoginAct2b;

public abstract class LoginFragmentBase extends BaseFragment<LoginAct2b> {

    public abstract void bindRules(@NonNull LoginAct2b activity, @NonNull PolicyData rule);
}
