package app.books.ui;

import android.widget.TextView;

import app.ui.BackgroundTintTouchListener;

public final class TouchListenerBinder {

    public static void attachTouchListener(int i, TextView launchButton) {
        launchButton.setOnTouchListener(new BackgroundTintTouchListener(i));
    }
}
