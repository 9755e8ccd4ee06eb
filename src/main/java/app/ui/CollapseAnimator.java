package app.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.dp.books.lib.android.main.LibListCallback;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 以 Java Timer 搭配 Android Handler，逐格將 View 縮小到指定的寬高
 * <p>
 * 共 20 格，總時間 200 ms
 */
public class CollapseAnimator
    {
    //---== total collapsing steps = 20
    public final int steps = 20;

    // animator total time is 200 ms
    public final long intervalMillis = 200 / steps;

    //--== dynamic values ==--
    public final View target;
    /**
     * Start size is read once here. A view not yet laid out reports 0 for both.
     */
    public final int width, height;
    /**
     * A negative final value leaves that dimension untouched. If both are negative, the size never
     * changes and the timer task is never cancelled.
     */
    public final int finalWidth, finalHeight;

    // callback
    @Nullable
    public final Listener callback;

    // tick counter
    public int tickCount = 0;

    // java timer call
    public final AnimTimer timer;

    // java call back - update ui
    public final AnimHandler handler;

    /**
     * timeline := 20 ticks
     *
     * @param target wrapped target
     * @param finalWidth 最終寬度，負值表示不變
     * @param finalHeight 最終高度，負值表示不變
     * @param callback 動畫結束時的回呼
     */
    public CollapseAnimator(final View target, final int finalWidth, final int finalHeight, final @Nullable Listener callback)
        {
        // Starts at once: the first tick comes after 10 ms (200 / 20), then one every 10 ms, so
        // tick 20 lands near 200 ms.
        this.target = target;

        // 紀錄動畫起始縮放元件大小
        width = target.getWidth();
        height = target.getHeight();

        this.finalWidth = finalWidth;
        this.finalHeight = finalHeight;

        this.callback = callback;

        // java timer and Android handler
        timer = new AnimTimer();
        // The handler binds to the looper of the constructing thread. Build on a thread with a
        // Looper, normally the main thread, so view updates run there.
        handler = new AnimHandler(CollapseAnimator.this);

        ///---== START
        // clear timer & task if any
        if (timer.task != null)
            {
            // stop timer task
            timer.task.cancel();
            timer.task = null;
            }

        // create new timer task
        timer.task = new TimerTick(timer);

        // schedule the timer = delay and period are the tick interval
        timer.schedule(timer.task, intervalMillis, intervalMillis);
        }

    /**
     * 動畫結束時的回呼
     */
    public interface Listener
    {
    }

    // timer/control inner classes
    @SuppressWarnings("WeakerAccess") // JDK API
    public class AnimTimer extends Timer
        {
        // animator owning this timer
        final CollapseAnimator outer = CollapseAnimator.this;

        // timer
        public TimerTask task;

        public AnimTimer()
            {
            }

        // stop and release the current task
        public static void cancelTask(AnimTimer timer)
            {
            // stop timer task
            if (timer.task != null)
                {
                // stop timer task
                timer.task.cancel();

                // free space
                timer.task = null;
                }

            // stop the timer thread
            timer.cancel();
            }
        }

    // used handler for each timer tick
    @SuppressWarnings("WeakerAccess") // Java API
    public static class AnimHandler extends Handler
        {
        // instance owner
        public WeakReference<CollapseAnimator> owner;

        /**
         * A weak reference lets the animator be collected while ticks are still queued. Ticks that
         * arrive after that are dropped.
         */
        @SuppressWarnings("WeakerAccess") // Java API
        public AnimHandler(final CollapseAnimator outer)
            {
            // weak pin
            owner = new WeakReference<>(outer);
            }

        // interpolation from src towards dest
        public int interpolate(final CollapseAnimator outer, final int src, final int dest)
            {
            // Integer math, e.g. width 400 to 100 at tick 5: 400 - 300 * 5 / 20 = 325.
            int temp = src - ((src - dest) * outer.tickCount) / outer.steps;

            // Only stops values going below dest. When dest is larger than src, every tick returns
            // dest at once.
            return (temp > dest) ? temp : dest; // clamp to destination
            }

        // called when Timer invoke this Handler
        @Override
        public void handleMessage(final Message msg)
            {
            final CollapseAnimator outer = owner.get();

            // broken link to original outer class ?
            if (outer == null) return;

            //---- analysis msg
            if (msg.what == 0)
                {
                // increase ticks
                outer.tickCount++;

                // The last tick sets the exact final size, because interpolation truncates, e.g.
                // tick 19 gives 400 - 285 = 115.
                if (outer.tickCount == outer.steps)
                    {
                    // ends animation and set new size
                    if (outer.finalHeight >= 0 && outer.finalWidth >= 0)
                        {
                        // set final size
                        ViewAnimator.setLayoutSize(outer.target, outer.finalWidth, outer.finalHeight);

                        // stop timer task
                        AnimTimer.cancelTask(outer.timer);
                        }
                    else if (outer.finalWidth >= 0)
                        {
                        // set final width
                        (new ViewAnimator(outer.target)).setWidth(outer.finalWidth);

                        // release timer task
                        AnimTimer.cancelTask(outer.timer);
                        }
                    else if (outer.finalHeight >= 0)
                        {
                        // set final height
                        (new ViewAnimator(outer.target)).setHeight(outer.finalHeight);

                        // release timer task
                        AnimTimer.cancelTask(outer.timer);
                        }

                    // tell me when I'm done...
                    if (outer.callback != null)
                        {
                        // collapsing done
                        LibListCallback mcb = (LibListCallback) outer.callback;
                        // The callback must be a LibListCallback and its adapter a LibListAdapter,
                        // otherwise these casts throw ClassCastException. Mode 0 marks the list as
                        // collapsed.
                        MainAct2b.LibListAdapter adapter = (MainAct2b.LibListAdapter) mcb.recycler.getAdapter();

                        //---- update UI
                        if(adapter != null)
                            adapter.items.clear();
                        else
                            Log.e("Lib-E", "rvTitleLibList.onFinished(): adpt == null");

                        //---- set mode = collapse
                        mcb.activity.mode = 0;

                        //----- mark the selected library
                        if (mcb.library != null)
                            {
                            // With a null library, no library is selected and the listener
                            // receives null.
                            mcb.title.selectLib(mcb.library.uid);
                            }

                        //---- update library selector icon
                        ((ImageView) mcb.title.listener.findViewById(R.id.ivSelectedLib)).setImageResource(R.drawable.icon_down);

                        // notify listener of library change
                        if (mcb.libChangedListener != null) mcb.libChangedListener.onLibChanged(mcb.library);
                        }
                    }
                else if (outer.tickCount < outer.steps)
                    {
                    // Branches match the final tick, so a negative final value is never animated.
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
