/*
 * Dialog button handler that calls hideTranOpt on the held fragment, whichever button was pressed,
 * without touching the dialog itself.
 */
package app.books.ui;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final BookDtlFrag presenter;

    public CancelClickListener(BookDtlFrag presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        presenter.hideTranOpt();
    }
}
