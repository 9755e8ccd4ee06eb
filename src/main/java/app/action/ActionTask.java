package app.action;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;

import base.BaseActivity;
import app.http2.AsyncHttpApi;
import app.http2.TaskResult;
import app.ui.common.ProgressDialogController;
import app.ui2.UtilityKt;

/**
 * Runnable for one of two kinds of posted work, chosen by the constructor used.
 */
public final class ActionTask implements Runnable
{
    // Shows the "time expired, log in again" notice on an activity.
    private static final int KIND_SESMS     = 0;
    // Closes the loading dialog of an HTTP call and delivers its result.
    private static final int KIND_TARES     = 1;

    // -----------------------------------------------------------------------------------
    public final int kind;
    public final Object payload;
    public final Object target;

    // -----------------------------------------------------------------------------------
    public ActionTask(BaseActivity act, View v)
    {
        this.kind   = KIND_SESMS;
        this.payload   = act;
        this.target = v;
    }

    public ActionTask(AsyncHttpApi h, TaskResult r)
    {
        this.kind   = KIND_TARES;
        this.payload   = h;
        this.target = r;
    }

    @Override
    public void run()
    {
        // Any kind other than KIND_SESMS is handled as an HTTP result. The casts below depend on
        // which constructor set the fields.
        if (kind == KIND_SESMS) {
            BaseActivity        act = (BaseActivity) payload;
            View                v   = (View) target;

            UtilityKt.showSnackbarRes(act, v, R.string.time_expired_log_again, R.drawable.icon_remind_notice);
        } else {
            AsyncHttpApi    h   = (AsyncHttpApi) payload;
            TaskResult r   = (TaskResult) target;

            // The dialog is dismissed before either callback, so it closes whether the call was
            // cancelled or completed.
            ProgressDialogController dialog = h.loadingDialog;
            if (dialog != null) {
                dialog.dismiss();
            }

            // A cancelled call passes only its message on. Every other code, including other
            // failures, goes to onResult.
            if (r.code == -6) { // CANCEL
                h.onCanceled(r.message);
            } else {
                h.onResult(r);
            }
        }
    }
}
