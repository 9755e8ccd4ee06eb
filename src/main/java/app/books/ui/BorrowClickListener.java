/*
 * Handles taps on a library's borrow/reserve button by reading the button's current label and
 * routing to the matching borrow or reserve call on the adapter. For libraries where
 * CookieHelper.isFree reports true, a quota of 0 or below blocks the tap before the label is read,
 * and reservations are refused. Each refusal shows a snackbar on the fragment's view and returns
 * without calling the adapter.
 */
package app.books.ui;

import android.view.View;
import android.widget.TextView;

import com.galmebex.dp.books.lib.android.R;

import app.action.CookieHelper;
import app.library2.LibraryDetailData;
import app.ui2.UtilityKt;

public class BorrowClickListener implements View.OnClickListener {

    public final BookDtlFrag.LibQuotaAdapter presenter;
    public final LibraryDetailData.DetailItem bookState;
    public final TextView buttonView;

    public BorrowClickListener(BookDtlFrag.LibQuotaAdapter presenter, LibraryDetailData.DetailItem bookState, TextView buttonView) {
        this.presenter = presenter;
        this.bookState = bookState;
        this.buttonView = buttonView;
    }

    @Override
    public void onClick(View v) {
        // The quota check comes before the label is read, so for these libraries even a reserve
        // tap is stopped while quota is 0 or below.
        if (CookieHelper.isFree(presenter.libType)) {
            if (bookState.quota <= 0) {
                UtilityKt.showSnackbarRes(presenter.act, presenter.getFrag().getView(),
                        R.string.books_lent_out, R.drawable.icon_remind_notice);
                return;
            }
        }

        // The action is chosen by comparing the visible text with localized strings, so a label
        // matching neither string makes the tap do nothing.
        String text = buttonView.getText().toString();
        if (text.equals(presenter.act.getStringFormatted(R.string.borrow_library))) {
            // "N" is the flag passed for a regular borrow; the point-based path passes "Y".
            BookDtlFrag.LibQuotaAdapter.borrowBook(presenter, bookState, presenter.remainPoints, "N");
            BookDtlFrag.LibQuotaAdapter.rememberUnionLib(presenter, bookState);
        } else if (text.equals(presenter.act.getStringFormatted(R.string.reserve_borrow))) {
            // The event is sent before the checks below, so it is recorded even when the
            // reservation is then refused.
            BookDtlFrag.sendBookEvent(presenter.act.app, presenter.lib, presenter.bookData, "預約");
            if (CookieHelper.isFree(presenter.libType)) {
                UtilityKt.showSnackbarRes(presenter.act, presenter.getFrag().getView(),
                        R.string.login_books_rule, R.drawable.icon_remind_notice);
                return;
            }

            if (bookState.reservation <= 0) {
                UtilityKt.showSnackbarRes(presenter.act, presenter.getFrag().getView(),
                        R.string.reservation_limit_book, R.drawable.icon_remind_notice);
                return;
            }
            BookDtlFrag.LibQuotaAdapter.reserveBook(presenter, bookState.uid);
        }
    }
}
