/*
 * Draws the scan viewfinder: a mask in maskColor outside a centred square frame, green L-shaped
 * corners, and, while dispScanLine is true, a line that moves up and down inside the frame. The
 * frame is computed once in the constructor from the screen width. Each onDraw moves the line one
 * step and schedules a redraw of the frame area alone.
 */
package com.galmebex.dp.books.lib.android.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ContextUtils;

import com.galmebex.dp.books.lib.android.R;

/**
 * ScanView：掃碼畫面的取景框 View
 */
public final class ScanView extends View {

    // 待掃描綠色整条掃描線 寬度
    public final int scanLineWidth;
    // 待掃描綠色整条掃描線 步進
    public final int scanLineStep;
    // 取景框四個角的長度
    public final int cornerLength;
    // 取景框四個角的寬度
    public final int cornerThickness;
    // 取景框外的摭罩顏色
    public final @ColorInt int maskColor;

    /**
     * A single Paint is reused for every shape, recoloured before the mask and again before the
     * corners and line.
     */
    @NonNull
    public final Paint paint = new Paint();

    /**
     * Set once in the constructor and never changed by a later layout or size change.
     */
    @NonNull
    public final android.graphics.Rect frameRect = new android.graphics.Rect();

    // 是否在取景框內畫出移動的掃描線
    public boolean dispScanLine = false;

    // 掃描線方向
    public boolean scanLineDown = true;

    /**
     * A null value makes the next drawn line start at the frame top moving down; after that it
     * holds the line's current y in pixels.
     */
    @Nullable
    public Integer  scanLineY;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scanLineWidth  = ContextUtils.dipToPxInt(context, 1); // 整條寬度
        scanLineStep   = ContextUtils.dipToPxInt(context, 4); // 每次步進
        cornerLength   = ContextUtils.dipToPxInt(context, 20);
        cornerThickness= ContextUtils.dipToPxInt(context, 5);
        maskColor      = getResources().getColor(R.color.C12);

        // The frame side is 80% of the screen width, capped at 480 dp, and centred. The top inset
        // equals the side inset. Example: a 1080 px screen at density 3 caps at 1440 px; 0.8 ×
        // 1080 = 864, lineO = 108, so the frame spans 108 to 972 both ways.
        DisplayMetrics displayMetrics = ContextUtils.getDisplayMetrics(context);
        int width_Camera  = ContextUtils.dipToPxInt(context, 480);
        int width_Display = (int) ((float) displayMetrics.widthPixels * 0.8f);
        if (width_Display > width_Camera) width_Display = width_Camera;
        int lineO = (displayMetrics.widthPixels - width_Display) / 2;
        frameRect.left = lineO;
        frameRect.top = lineO;
        frameRect.right = width_Display + lineO;
        frameRect.bottom = width_Display + lineO;

    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // The left, right and bottom strips start one pixel past frameRect.right and
        // frameRect.bottom, so the frame's right and bottom edge pixels stay unmasked.
        paint.setColor(maskColor);
        // 畫取景框外的陰影部分
        // 上
        canvas.drawRect(0, 0, width, frameRect.top, paint);
        // 左
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom + 1, paint);
        // 右
        canvas.drawRect(frameRect.right + 1, frameRect.top, width, frameRect.bottom + 1, paint);
        // 下
        canvas.drawRect(0, frameRect.bottom + 1, width, height, paint);

        // 畫四個角
        paint.setColor(Color.rgb(0,  0xb7, 0x73));
        // 左上
        canvas.drawRect(frameRect.left, frameRect.top, frameRect.left + cornerLength, frameRect.top + cornerThickness, paint);
        // Each corner is two overlapping rects, a horizontal arm cornerLength wide and
        // cornerThickness tall and a vertical arm the other way round, drawn inside the frame.
        canvas.drawRect(frameRect.left, frameRect.top, frameRect.left + cornerThickness, frameRect.top + cornerLength, paint);
        // 右上
        canvas.drawRect(frameRect.right - cornerLength, frameRect.top, frameRect.right, frameRect.top + cornerThickness, paint);
        canvas.drawRect(frameRect.right - cornerThickness, frameRect.top, frameRect.right, frameRect.top + cornerLength, paint);
        // 左下
        canvas.drawRect(frameRect.left, frameRect.bottom - cornerThickness, frameRect.left + cornerLength, frameRect.bottom, paint);
        canvas.drawRect(frameRect.left, frameRect.bottom - cornerLength, frameRect.left + cornerThickness, frameRect.bottom, paint);
        // 右下
        canvas.drawRect(frameRect.right - cornerLength, frameRect.bottom - cornerThickness, frameRect.right, frameRect.bottom, paint);
        canvas.drawRect(frameRect.right - cornerThickness, frameRect.bottom - cornerLength, frameRect.right, frameRect.bottom, paint);

        // 如果有必要的話，追畫掃描線
        if (this.dispScanLine) {
            if (scanLineY == null) {
                scanLineY = frameRect.top;
                scanLineDown = true;
            }
            else {
                // The line moves by scanLineStep per frame and reverses at the ends. At the bottom
                // it is clamped to bottom minus scanLineWidth so it stays inside the frame.
                // Example: with frame 108 to 972, step 12 and width 3, a y of 972 clamps to 969
                // and then turns upward.
                if (scanLineDown) scanLineY += scanLineStep;
                else              scanLineY -= scanLineStep;

                if (scanLineY > frameRect.bottom - scanLineWidth) {
                    scanLineY = frameRect.bottom - scanLineWidth;
                    scanLineDown = false;
                }
                else if (scanLineY < frameRect.top) {
                    scanLineY = frameRect.top;
                    scanLineDown = true;
                }
            }
            canvas.drawRect(frameRect.left, scanLineY, frameRect.right, scanLineY + scanLineWidth, paint);

            // Each draw with the line on schedules another in 10 ms for the frame area only.
            // Turning dispScanLine off ends the loop after the next draw; scanLineY is kept, so
            // the line resumes where it stopped.
            postInvalidateDelayed(10,
                    frameRect.left, frameRect.top, frameRect.right, frameRect.bottom);
        }
    }

    /**
     * Only the flag changes; the new state shows on the next draw.
     */
    public void setDispScanLine(boolean dispScanLine) {
        this.dispScanLine = dispScanLine;
    }
}
