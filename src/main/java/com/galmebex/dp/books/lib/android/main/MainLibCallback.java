/*
 * Expand-animation listener that holds the activity and the title holder it was created for.
 */
package com.galmebex.dp.books.lib.android.main;

import app.ui.ExpandAnimator;

public class MainLibCallback implements ExpandAnimator.Listener {
    public final MainAct2b activity;
    public final MainAct2b.TitleHolder title;

    public MainLibCallback(final MainAct2b owner, final MainAct2b.TitleHolder target) {
        activity = owner;
        title = target;
    }
}
