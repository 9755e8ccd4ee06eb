/*
 * Runs on the CollapseAnimator's timer thread and posts message 0 to that animator's handler,
 * which advances the collapse one step.
 */
package app.ui;

import java.util.TimerTask;

/**
 * 定時任務：每次觸發時通知 Handler 前進一格
 */
public class TimerTick extends TimerTask
    {
    public final CollapseAnimator.AnimTimer holder;

    public TimerTick(CollapseAnimator.AnimTimer holder)
        {
        this.holder = holder;
        }

    @Override
    public void run()
        {
        //---- send update
        holder.outer.handler.sendEmptyMessage(0);
        }
    }
