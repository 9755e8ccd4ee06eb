/*
 * Subclasses SwipeRefreshLayout without adding behaviour, so it works like the library class; each
 * constructor hands its arguments straight to the superclass.
 */
package com.galmebex.readlib.v3.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh container of the swipe-refresh pages (shelf/view/BaseSwipeFragment).
 */
public class SwipeRefreshLayoutEx extends SwipeRefreshLayout {
    public SwipeRefreshLayoutEx(@NonNull Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor with the XML attributes, so the view
     * needs it to be declared in a layout.
     */
    public SwipeRefreshLayoutEx(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
