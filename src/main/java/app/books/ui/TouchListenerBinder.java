/*
 * Attaches a new BackgroundTintTouchListener built from the color to a TextView, replacing any
 * touch listener it had.
 */
package app.books.ui;

import android.widget.TextView;

import app.ui.BackgroundTintTouchListener;

public final class TouchListenerBinder {

    public static void attachTouchListener(int color, TextView button) {
        button.setOnTouchListener(new BackgroundTintTouchListener(color));
    }
}
