/*
 * Stand-in for com.ericworking.ericlib.view.ProgressView, a view of an outside library that no
 * registry serves. The app only names its type and calls View members on it, so it is a plain View.
 */
package com.ericworking.ericlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
