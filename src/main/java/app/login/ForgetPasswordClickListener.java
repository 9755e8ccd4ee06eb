/*
 * Opens the activity's find-password panel. It empties the account field, slides the panel in from
 * the bottom, and records the library-specific screen path both through logViewScreen and as an
 * analytics page view.
 */
package app.login;

import android.view.View;
import android.widget.EditText;

import app.analytics.AnalyticsTracker;
import app.ui.ViewAnimator;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.login.LoginAct2b;

public class ForgetPasswordClickListener implements View.OnClickListener {

    public final LoginFragment fragment;

    public ForgetPasswordClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        LoginAct2b act2 = fragment.getBaseActivity();
        if (act2 == null) return;

        LoginAct2b.FindPwdPanel panel = act2.findPwdPanel;
        View panelView = panel.getPanelView();

        // 清一下
        EditText etAcctPwd = panelView.findViewById(R.id.etAcct);
        // Emptying the field first means a reopened panel does not show the account typed last
        // time.
        etAcctPwd.setText("");

        // 開啟面板
        ViewAnimator.animateIn(panelView, -1L, null, com.radaee.viewlib.R.anim.translate_in_from_bottom_500);
        // The [libName] placeholder is replaced with the library's name; the page-view path sent
        // next is the same text without the leading slash.
        act2.logViewScreen("/[libName]/\u66f8\u57ce/\u6703\u54e1/\u5fd8\u8a18\u5bc6\u78bc".replace("[libName]", act2.lib.getLibName()));
        AnalyticsTracker.sendPageView2(act2.app,
                "[libName]/\u66f8\u57ce/\u6703\u54e1/\u5fd8\u8a18\u5bc6\u78bc".replace("[libName]", act2.lib.getLibName()));
    }
}
