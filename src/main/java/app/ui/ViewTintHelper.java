/*
 * Puts a BackgroundTintTouchListener for the given color on the view, replacing its previous touch
 * listener.
 */
package app.ui;

import android.view.View;

/**
 * 對於 View 物件安裝暫態的背景濾鏡效果
 */
public final class ViewTintHelper
    {
    static public void applyTintOnTouch(int color, View view)
        {
        view.setOnTouchListener(new BackgroundTintTouchListener(color));
        }
    }
