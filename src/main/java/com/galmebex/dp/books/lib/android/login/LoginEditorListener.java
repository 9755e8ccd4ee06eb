/*
 * Editor listener for the reset panel's input field. The keyboard's Done action sends the reset
 * request and hides the keyboard.
 */
package com.galmebex.dp.books.lib.android.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.ui2.DialogUtils;

public class LoginEditorListener implements TextView.OnEditorActionListener {

    public final LoginAct2b.FindPwdPanel panel;

    public LoginEditorListener(final LoginAct2b.FindPwdPanel owner) {
        panel = owner;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Returning true consumes Done. Returning false for any other action leaves it to the
        // default editor handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            LoginAct2b.FindPwdPanel.sendResetRequest(panel);
            DialogUtils.hideSoftInput(v);
            return true;
        }
        return false;
    }

}
