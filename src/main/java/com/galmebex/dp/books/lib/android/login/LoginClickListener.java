/*
 * Closes the password reset panel passed to the constructor whenever the view it is attached to is
 * clicked.
 */
package com.galmebex.dp.books.lib.android.login;

import android.view.View;

public class LoginClickListener implements View.OnClickListener {

    public final LoginAct2b.FindPwdPanel panel;

    public LoginClickListener(final LoginAct2b.FindPwdPanel owner) {
        panel = owner;
    }

    @Override
    public void onClick(final View view) {
        panel.hidePanel();
    }

}
