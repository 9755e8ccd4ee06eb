/*
 * Keeps at most one ProgressDialog at a time. show opens a cancelable dialog with a message unless
 * one is already showing, and dismiss closes that dialog and forgets it.
 */
package app.ui.common;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ErrorLogger;

public class ProgressDialogController {

    @Nullable
    public ProgressDialog mProgressDlg;

    public boolean isShowing() {
        return mProgressDlg != null && mProgressDlg.isShowing();
    }

    /**
     * Exceptions from dismiss are logged, not thrown, and the field is cleared either way, so the
     * next show always builds a new dialog.
     */
    public void dismiss() {
        final ProgressDialog mmProgressDlg = mProgressDlg;
        if (mmProgressDlg != null) {
            try {
                mmProgressDlg.dismiss();
            } catch (Exception e) {
                ErrorLogger.logWithException("ProgDialogController.dismiss(): e = ", e, "Eric-E");
            }
            mProgressDlg = null;
        }
    }

    public void show(@NonNull Context context, @NonNull String msg) {
        if (!isShowing()) {
            final ProgressDialog mmProgressDlg = new ProgressDialog(context);
            mmProgressDlg.setCancelable(true);

            mmProgressDlg.setMessage(msg);
            mmProgressDlg.show();

            mProgressDlg = mmProgressDlg;
        }
    }
}
