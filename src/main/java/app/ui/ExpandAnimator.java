package app.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.main.MainLibCallback;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 擴大面板
 * <p>
 * 從原本的長寬，逐格變形為指定的寬與高
 */
public class ExpandAnimator
    {
    //---== total steps and sizes
    public final int steps, width, height, finalWidth, finalHeight;

    // interval of each step
    public final long intervalMillis;

    // tick counter
    public int tickCount = 0;

    //--== dynamic values ==--
    public final View target;

    // callback
    @Nullable
    public final Listener callback;

    // java timer call
    public final ExpandTimer timer;

    // java call back - update ui
    public final ExpandHandler handler;

    //====++++---- Constructor
    public ExpandAnimator(final View target, final int finalWidth, final int finalHeight, int steps, long intervalMillis, final @Nullable Listener callback)
        {
        this.target = target;

        // 紀錄動畫起始縮放元件大小
        this.width = target.getWidth();
        // Start size is read once here. A view not yet laid out reports 0 for both.
        this.height = target.getHeight();

        this.finalWidth = finalWidth;
        this.finalHeight = finalHeight;
        this.steps = steps;
        // The argument is the total duration, so this is per-tick time, e.g. 300 / 20 = 15 ms.
        // steps of 0 throws ArithmeticException. A total smaller than steps gives 0, which
        // Timer.schedule rejects as a period.
        this.intervalMillis = intervalMillis / steps;

        this.callback = callback;

        // java timer and Android handler
        timer = new ExpandTimer();
        // The handler binds to the constructing thread's looper. Build on a thread with a Looper,
        // normally the main thread.
        handler = new ExpandHandler(this);

        ///---== START
        // clear timer & task if any
        if (timer.task != null)
            {
            // stop timer task
            timer.task.cancel();
            timer.task = null;
            }

        // create new timer task
        timer.task = new ExpandTimerTick(timer);

        // schedule the timer = delay and period are the tick interval
        timer.schedule(timer.task, this.intervalMillis, this.intervalMillis);
        }

    /**
     * 動畫結束時的回呼
     */
    public interface Listener
        {
        }

    // timer/control inner classes
    @SuppressWarnings("WeakerAccess") // JDK API
    public class ExpandTimer extends Timer
        {
        // animator owning this timer
        final ExpandAnimator outer = ExpandAnimator.this;

        // timer
        public TimerTask task;

        public ExpandTimer()
            {
            }

        // stop and release the current task
        public static void cancelTask(ExpandTimer timer)
            {
            // stop timer task
            if (timer.task != null)
                {
                // stop timer task
                timer.task.cancel();

                // release task
                timer.task = null;
                }

            // end the timer thread
            timer.cancel();
            }
        }

    // used handler for each timer tick
    @SuppressWarnings("WeakerAccess") // Java API
    public static class ExpandHandler extends Handler
        {
        // instance owner
        public WeakReference<ExpandAnimator> owner;

        /**
         * A weak reference lets the animator be collected. Ticks that arrive after that are
         * dropped.
         */
        @SuppressWarnings("WeakerAccess") // Java API
        public ExpandHandler(final ExpandAnimator outer)
            {
            // weak pin
            owner = new WeakReference<>(outer);
            }

        // interpolation from src towards dest
        public int interpolate(final ExpandAnimator outer, final int src, final int dest)
            {
            // e.g. height 0 to 600 with 20 steps: tick 5 gives 0 + 600 * 5 / 20 = 150.
            int temp = src + ((dest - src) * outer.tickCount) / outer.steps;

            // Only stops values going above dest. A dest smaller than src is returned unchanged on
            // every tick.
            return (temp <= dest) ? temp : dest; // clamp to destination
            }

        // called when Timer invoke this Handler
        @Override
        public void handleMessage(final Message msg)
            {
            final ExpandAnimator outer = owner.get();

            // broken link to original outer class ?
            if (outer == null) return;

            //---- analysis msg
            if (msg.what == 0)
                {
                // increase ticks
                outer.tickCount++;

                // The callback must be a LibListCallback, or the cast below throws. Mode 1 marks
                // the list as expanded.
                if (outer.tickCount == outer.steps)
                    {
                    // ends animation and set new size
                    if (outer.finalHeight >= 0 && outer.finalWidth >= 0)
                        {
                        // set final size
                        ViewAnimator.setLayoutSize(outer.target, outer.finalWidth, outer.finalHeight);

                        // stop timer task
                        ExpandTimer.cancelTask(outer.timer);
                        }
                    else if (outer.finalWidth >= 0)
                        {
                        // set final width
                        (new ViewAnimator(outer.target)).setWidth(outer.finalWidth);

                        // release timer task
                        ExpandTimer.cancelTask(outer.timer);
                        }
                    else if (outer.finalHeight >= 0)
                        {
                        // set final height
                        (new ViewAnimator(outer.target)).setHeight(outer.finalHeight);

                        // release timer task
                        ExpandTimer.cancelTask(outer.timer);
                        }

                    // tell me when I'm done...
                    if (outer.callback != null)
                        {
                        // expanding done
                        MainLibCallback mcb = (MainLibCallback) outer.callback;

                        //---- set mode = expand
                        mcb.activity.mode = 1;

                        ((ImageView) mcb.title.recycler.findViewById(R.id.ivSelectedLib)).setImageResource(R.drawable.icon_up);
                        }
                    }
                else if (outer.tickCount < outer.steps)
                    {
                    // A negative final value leaves that dimension untouched. If both are
                    // negative, the task is never cancelled and later ticks do nothing.
                    if (outer.finalHeight >= 0 && outer.finalWidth >= 0)
                        {
                        int valueC = interpolate(outer, outer.width, outer.finalWidth);
                        int valueD = interpolate(outer, outer.height, outer.finalHeight);

                        // apply to view
                        ViewAnimator.setLayoutSize(outer.target, valueC, valueD);
                        }
                    else if (outer.finalWidth >= 0)
                        {
                        int value = interpolate(outer, outer.width, outer.finalWidth);

                        // set width
                        (new ViewAnimator(outer.target)).setWidth(value);
                        }
                    else if (outer.finalHeight >= 0)
                        {
                        int value = interpolate(outer, outer.height, outer.finalHeight);

                        // set height
                        (new ViewAnimator(outer.target)).setHeight(value);
                        }
                    }
                }   // what == 0
            }
        }
    }
