/*
 * Adapts a dialog's enter action to a plain Runnable: entering runs onConfirm, and any typed text
 * is discarded.
 */
package app.books.ui;

import androidx.annotation.Nullable;

import app.ui2.DialogUtils;

public class ConfirmDialogCallback extends DialogUtils.DialogCallbackAdapter {

    public final Runnable onConfirm;

    public ConfirmDialogCallback(BookDtlFrag.LibQuotaAdapter presenter, Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    @Override
    public void onEnter(@Nullable String textInput) {
        onConfirm.run();
    }
}
