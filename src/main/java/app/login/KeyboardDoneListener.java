/*
 * Hides the soft keyboard when the IME Done action fires; the fragment given to the constructor is
 * not kept.
 */
package app.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.ui2.DialogUtils;

public class KeyboardDoneListener implements TextView.OnEditorActionListener {

    public KeyboardDoneListener(LoginFragment fragment) {}

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean ret = false;
        // 按下完成時收起鍵盤
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            DialogUtils.hideSoftInput(v);

            // True marks Done as consumed; other actions return false, leaving default handling.
            ret = true;
        }

        return ret;
    }
}
