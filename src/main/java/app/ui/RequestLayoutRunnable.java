/*
 * Holds a ProgressView and asks it for a new layout pass each time run() is called.
 */
package app.ui;

import com.ericworking.ericlib.view.ProgressView;

/**
 * 要求重新排版的 Runnable
 */
public class RequestLayoutRunnable implements Runnable
    {
    public final ProgressView view;

    public RequestLayoutRunnable(ProgressView view)
        {
        this.view = view;
        }

    @Override
    public void run()
        {
        view.requestLayout();
        }
    }
