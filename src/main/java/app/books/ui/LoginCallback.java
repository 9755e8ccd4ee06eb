/*
 * Dialog callback for a login prompt: entering opens the main activity on a new LoginPage, while
 * cancelling calls hideTranOpt on the held fragment.
 */
package app.books.ui;

import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

import app.login.LoginPage;
import app.ui2.DialogUtils;

public class LoginCallback extends DialogUtils.DialogCallbackAdapter {
    public final BookDtlAct2b activity;

    public final BookDtlFrag presenter;

    public LoginCallback(BookDtlFrag.BorrowCaller caller, BookDtlAct2b activity, BookDtlFrag presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    @Override
    public void onEnter(@Nullable String textInput) {
        // A fresh LoginPage is built on each enter, and hideTranOpt is not called on this path.
        MainAct2b.start(this.activity, new LoginPage());
    }

    @Override
    public void onCancel() {
        this.presenter.hideTranOpt();
    }
}
