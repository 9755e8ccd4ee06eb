/*
 * Dialog button handler that starts the login flow for the fragment's simpLib library from the
 * held activity, then calls hideTranOpt on the fragment.
 */
package app.books.ui;

import android.content.DialogInterface;

import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;

import app.action.CookieHelper;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final BookDtlFrag presenter;

    public final BookDtlAct2b activity;

    public ConfirmClickListener(BookDtlFrag presenter, BookDtlAct2b activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    /**
     * The which argument is ignored, so this handler belongs only on the button meant to confirm
     * login.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        CookieHelper.startLogin(activity, presenter.simpLib);
        presenter.hideTranOpt();
    }
}
