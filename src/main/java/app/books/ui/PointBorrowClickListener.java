/*
 * Handles a tap on the borrow-with-points button. With no library points left it shows a
 * one-button notice. Otherwise it shows a confirmation with the points to deduct and the points
 * remaining, and only its enter action borrows the book with the "Y" flag and calls
 * rememberUnionLib.
 */
package app.books.ui;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;

import app.library2.LibraryDetailData;
import app.ui2.DialogUtils;

public class PointBorrowClickListener implements View.OnClickListener {

    public final BookDtlFrag.LibQuotaAdapter presenter;

    public final LibraryDetailData.DetailItem bookState;

    public PointBorrowClickListener(BookDtlFrag.LibQuotaAdapter presenter, LibraryDetailData.DetailItem bookState) {
        this.presenter = presenter;
        this.bookState = bookState;
    }

    @Override
    public void onClick(View v) {
        // Zero counts as exhausted as well as negatives, so the notice appears at exactly 0
        // points.
        if (bookState.libPoint <= 0) {
            String title = presenter.act.getStringFormatted(R.string.no_more_borrow_points);
            String message = presenter.act.getStringFormatted(R.string.borrowing_by_point_limit);
            DialogUtils.showSimpleTextDialog(presenter.act, title, message, 1, null);
        } else {
            // Wrapped in a Runnable so the borrow waits for the dialog's enter action; dismissing
            // the dialog any other way leaves the book unborrowed.
            final Runnable onConfirm = new Runnable() {
                @Override
                public void run() {
                    BookDtlFrag.LibQuotaAdapter.borrowBook(presenter, bookState, presenter.remainPoints, "Y");
                    BookDtlFrag.LibQuotaAdapter.rememberUnionLib(presenter, bookState);
                }
            };
            String title = presenter.act.getStringFormatted(R.string.deduction_point_alert, bookState.costPoint);
            String message = presenter.act.getStringFormatted(R.string.left_alert, presenter.remainPoints);
            ConfirmDialogCallback callback = new ConfirmDialogCallback(presenter, onConfirm);
            DialogUtils.showSimpleTextDialog(presenter.act, title, message, 3, callback);
        }
    }
}
