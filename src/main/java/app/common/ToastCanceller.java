/*
 * Runnable that cancels the toast it was built with, as posted with a delay by
 * ContextUtils.showToastAndCancel. An exception from cancel is logged through ErrorLogger rather
 * than thrown.
 */
package app.common;

import android.widget.Toast;

public final class ToastCanceller implements Runnable
{
    public final Toast toast;

    public ToastCanceller(Toast toast)
    {
        this.toast = toast;
    }

    @Override
    public void run()
    {
        try
        {
            toast.cancel();
        }
        catch (Exception e)
        {
            ErrorLogger.logWithException("prvShowToastAndCancel(): e = ", e, "App-E");
        }
    }
}
