package com.galmebex.readlib.v3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A view laid behind the title bar of the detail page that darkens what is under it while
 * drawMask is set.
 */
public class ViewBackMask extends View {

    public boolean drawMask = true;

    public ViewBackMask(@NonNull Context context) {
        super(context);
    }

    public ViewBackMask(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMask(boolean drawMask) {
        this.drawMask = drawMask;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawMask) {
            canvas.drawColor(Color.argb(128, 0, 0, 0));
        }
    }
}
