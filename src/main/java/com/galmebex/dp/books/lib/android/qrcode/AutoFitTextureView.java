package com.galmebex.dp.books.lib.android.qrcode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.MainThread;

import app.ui2.UtilityKt;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView {

    public int cameraWidth  = 0; // AutoFitTextureView 對應的 Camera 之 width。
    public int cameraHeight = 0; // AutoFitTextureView 對應的 Camera 之 height。

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * 登錄 TextureView 對應的 Camera 之尺寸。
     * @param cameraWidth Camera 的 width
     * @param cameraHeight Camera 的 height
     */
    @MainThread
    public void setCameraSize(int cameraWidth, int cameraHeight) {
        // When the main-thread check fails, nothing is stored and no layout is requested.
        if (!UtilityKt.isMainThread("regCameraDim()")) return;

        // Zero or negative sizes are rejected and the previous size is kept, so onMeasure never
        // divides by zero.
        if (cameraWidth <= 0) {
            Log.e("Eric-E", "regCameraDim(): width = " + cameraWidth);
            return;
        }
        if (cameraHeight <= 0) {
            Log.e("Eric-E", "regCameraDim(): height = " + cameraHeight);
            return;
        }

        this.cameraWidth  = cameraWidth;
        this.cameraHeight = cameraHeight;

        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int thisWidth  = View.MeasureSpec.getSize(widthMeasureSpec);
        int thisHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Until a camera size is set, the view simply takes the sizes it is given.
        if (cameraWidth == 0 || cameraHeight == 0) {
            setMeasuredDimension(thisWidth, thisHeight);
            return;
        }

        // 配置 AutoFitTextureView 的 分辨率。
        // 此分辨率要與 camera 之分辨率為 同一長寬比。
        if (thisWidth < thisHeight * cameraWidth / cameraHeight) {
            setMeasuredDimension(thisHeight * cameraWidth / cameraHeight, thisHeight);
        } else {
            setMeasuredDimension(thisWidth, thisWidth * cameraHeight / cameraWidth);
        }
    }

}
