/*
 * Flips the fragment's rememberAcct flag on each click, then redraws the checkbox through
 * updateRememberCheckbox with null.
 */
package app.login;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {

    public final LoginFragment fragment;

    public ToggleClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        fragment.rememberAcct = !fragment.rememberAcct;
        fragment.updateRememberCheckbox(null);
    }
}
