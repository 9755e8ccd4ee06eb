/*
 * Widens the touch target of the remember-account icon: it takes the remember-account row's hit
 * rectangle, cuts it to a square at its left end, grows it by margin_10 on every side, and
 * installs it as a TouchDelegate on the root view. The fragment argument is not kept.
 */
package app.login;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.login.LoginAct2b;

public class TouchAreaExpander implements Runnable {

    public final View rootView;
    public final LoginAct2b activity;

    public TouchAreaExpander(LoginFragment fragment, View rootView, LoginAct2b activity) {
        this.rootView = rootView;
        this.activity = activity;
    }

    // 擴大『記住帳號』勾選圖示的點按範圍
    @Override
    public void run() {

        View parent = rootView.findViewById(R.id.llRememberAcct);

        Rect rect = new Rect();
        parent.getHitRect(rect);

        // 相對正方形
        rect.right = rect.left + (rect.bottom - rect.top);

        int margin = activity.getDimenPixels(R.dimen.margin_10);
        rect.top = rect.top - margin;
        rect.left = rect.left - margin;
        rect.bottom = rect.bottom + margin;
        rect.right = rect.right + margin;
        rootView.setTouchDelegate(new TouchDelegate(rect, rootView.findViewById(R.id.ivRememberAcct)));
    }
}
