package app.ui.view;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds a single View reference and adds no behaviour.
 */
public class ViewWrapper
{
    public View mView;

    static {
        new AtomicInteger(1);
    }

    public ViewWrapper(View view) {
        mView = view;
    }
}
