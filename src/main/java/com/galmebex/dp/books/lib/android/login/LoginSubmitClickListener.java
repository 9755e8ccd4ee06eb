/*
 * Submit button of the password reset panel. A click sends the reset request and hides the
 * keyboard through the clicked view.
 */
package com.galmebex.dp.books.lib.android.login;

import android.view.View;

import app.ui2.DialogUtils;

public class LoginSubmitClickListener implements View.OnClickListener {

    public final LoginAct2b.FindPwdPanel panel;

    public LoginSubmitClickListener(final LoginAct2b.FindPwdPanel owner) {
        panel = owner;
    }

    @Override
    public void onClick(final View view) {
        LoginAct2b.FindPwdPanel.sendResetRequest(panel);
        DialogUtils.hideSoftInput(view);
    }

}
