/*
 * Draws a circular progress indicator: a background disc, a pie wedge for displayProg out of
 * displayMax, and an inner disc that leaves a ring ringWidth wide. Each frame is drawn into an
 * offscreen bitmap, which onSizeChanged recreates, and then copied to the canvas. prog and max
 * hold the logical values, and displayProg and displayMax hold what is drawn. setProg shows a
 * value at once, while displayDynamically animates displayProg upward through an AsyncDisplay
 * task.
 */
package com.galmebex.readlib.v3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ErrorLogger;
import app.ids.ResourceIds;

import java.lang.ref.WeakReference;

public class ProgressCircle extends View {
    /**
     * Counts from 0 up to mDur in steps of 12, sleeping 12 ms per step and publishing each count.
     * The count becomes displayProg on the UI thread. For example, mDur 300 gives 25 steps over
     * about 300 ms.
     */
    public static class AsyncDisplay extends AsyncTask<Void, Integer, Void> {
        public final int mDur;
        @NonNull
        public final WeakReference<ProgressCircle> mtView;


        public AsyncDisplay(ProgressCircle view, int dur) {
            mtView = new WeakReference<>(view);
            mDur = dur;
        }

        @Override
        public Void doInBackground(Void... voids) {
            int dur = 0;

            // For an mDur of 0 or less the loop never runs and nothing is published.
            while (dur < mDur) {
                try {
                    Thread.sleep(12);
                    if (isCancelled()) {
                        Log.i("Eric-I", "PrvAsyncDisplay.doInBackground(): isCancelled() <" + dur + "/" + mDur + ">");
                        return null;
                    }
                } catch (InterruptedException e) {
                    return null;
                }

                dur += 12;
                // The last step is clamped so the final value is exactly mDur. For example, with
                // mDur 30 the published values are 12, 24 and 30.
                if (dur > mDur) {
                    dur = mDur;
                }

                publishProgress(dur);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            ProgressCircle view = mtView.get();
            // Updates are dropped once the task is cancelled or the view has been collected.
            if (view != null && !isCancelled()) {
                try {
                    view.displayProg = progress[0];
                    view.invalidate();
                } catch (Exception e) {
                    ErrorLogger.logWithException("PrvAsyncDisplay.onProgressUpdate(): e = ", e, "Eric-E");
                }
            }
        }
    }


    /**
     * The offscreen target that onDraw renders into. It is null until the first size change.
     */
    @Nullable
    public Bitmap cacheBitmap;
    @Nullable
    public Canvas cacheCanvas;
    public int size;
    public int count;
    public float ringWidth;
    public long max;
    /**
     * Kept within 0..max by prvClampProg.
     */
    public long prog;
    public long displayMax;
    public long displayProg;
    @Nullable
    private AsyncDisplay displayTask;

    public Paint innerPaint;
    public Paint arcPaint;
    public RectF arcBounds;
    public Paint bgPaint;


    public ProgressCircle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        int innerCo, arcCo, bgCo;
        TypedArray t = context.getTheme().obtainStyledAttributes(
                attrs, ResourceIds.progressCircle, 0, 0);
        try {
            innerCo = t.getColor(0, Color.TRANSPARENT);
            arcCo = t.getColor(3, Color.RED);
            bgCo = t.getColor(5, Color.GRAY);
            ringWidth = t.getDimension(4, 0);
            max = t.getInt(1, 0);
            prog = t.getInt(2, 0);
            // Negative max is raised to 0 before prog is clamped, so the range 0..max is valid.
            if (max < 0) {
                max = 0;
            }
            prvClampProg();
            displayMax = max;
            displayProg = prog;
        } catch (Exception e) {
            Log.e("Eric-E", "prvInit(): e = " + e);
            return;
        } finally {
            t.recycle();
        }

        // Turning the view by -90° moves the arc's 0° start from the right side to the top.
        setRotation(-90);

        innerPaint = newPaint(innerCo);
        // A transparent inner colour is drawn in CLEAR mode, so the inner disc erases the wedge
        // and the background in the bitmap and leaves a hollow ring.
        if (innerCo == Color.TRANSPARENT) {
            innerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        arcPaint = newPaint(arcCo);
        bgPaint = newPaint(bgCo);
    }


    /**
     * Prevent progress from too small or too large.
     */
    public final void prvClampProg() {
        // Keeps prog in 0..max. This needs max to be non-negative already.
        if (prog < 0) {
            prog = 0;
        } else if (prog > max) {
            prog = max;
        }
    }

    @NonNull
    public final Paint newPaint(@ColorInt int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        return p;
    }

    public long getMax() {
        return max;
    }

    public long getProg() {
        return prog;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Radius is half of the shorter side. The circle is centred at (radius, radius) in the
        // top-left square.
        int idx = (int) Math.min(arcBounds.width(), arcBounds.height());
        idx /= 2;

        if (cacheBitmap != null) {
            // The bitmap is cleared each frame so the previous wedge does not show through.
            cacheBitmap.eraseColor(Color.TRANSPARENT);
        }
        if (cacheCanvas != null) {
            cacheCanvas.drawCircle(idx, idx, idx, bgPaint);

            float sweep;
            // Sweep is displayProg/displayMax of a full turn. For example, 25 of 100 gives 90°. A
            // max of 0 draws no wedge and avoids dividing by zero.
            if (displayMax == 0) {
                sweep = 0;
            } else {
                sweep = (float) displayProg / (float) displayMax * 360;
            }
            // useCenter true draws a filled pie slice rather than a stroke.
            cacheCanvas.drawArc(arcBounds, 0, sweep, true, arcPaint);

            // The inner disc's radius is the outer radius minus ringWidth.
            cacheCanvas.drawCircle(idx, idx, idx - ringWidth, innerPaint);

            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }

        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int m, int n) {
        if (w != m || h != n) {
            // A new bitmap and canvas match the new size, and the arc bounds become the square on
            // the shorter side.
            cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
            int min = Math.min(w, h);
            arcBounds = new RectF(0, 0, min, min);
        }

        super.onSizeChanged(w, h, m, n);
    }

    /**
     * Clamps negative values to 0 and mirrors max into displayMax. prog is not clamped again here.
     */
    public void setMax(long max) {
        this.max = max;
        if (this.max < 0) {
            this.max = 0;
        }
        displayMax = this.max;
    }

    /**
     * Sets max and progress, then lets AsyncDisplay draw the arc growing from 0 to the progress.
     */
    public void displayDynamically(long max, long prog) {
        // The animation duration in ticks equals the clamped progress cast to int. A previous
        // animation is cancelled first, so only one task drives displayProg.
        setMax(max);
        this.prog = prog;
        prvClampProg();
        displayProg = 0;
        invalidate();
        if (displayTask != null) {
            displayTask.cancel(true);
        }
        displayTask = new AsyncDisplay(this, (int) this.prog);
        displayTask.execute();
    }

    /**
     * Cancels any animation and shows the clamped progress immediately.
     */
    public void setProg(long prog) {
        this.prog = prog;
        prvClampProg();
        if (displayTask != null) {
            displayTask.cancel(true);
        }
        displayProg = this.prog;
        invalidate();
    }
}
