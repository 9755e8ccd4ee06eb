package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.AnimRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.radaee.viewlib.R;

import app.common.ContextUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The type View animator.
 */
public class ViewAnimator
    {
    @SuppressWarnings("WeakerAccess") // Java API
    public final static int DEFAULT = 0;

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    private final View view;

    public ViewAnimator(final View object)
        {
        this.view = object;
        }

    // common stuff...
    public static void slideInFromBottom(final View view)
        {
        // -1 keeps the animation resource's own duration, since only positive values override it.
        // Null means no end action.
        animateIn(view, -1, null, R.anim.translate_in_from_bottom_500);
        }

    /**
     * The view becomes GONE only after the slide ends, so it stays visible while moving out.
     */
    public static void slideOutToBottom(final View view)
        {
        // pass view.GONE = 8
        animateOut(view, -1, View.GONE, null, R.anim.translate_out_to_bottom_500);
        }

    /**
     * Fade out
     * <p>
     * set visibility = GONE(8) when done
     *
     * @param view : view to fade out
     */
    @SuppressWarnings("unused") // Common display API
    public static void fadeOut(final View view)
        {
        // pass default fade duration, the view.GONE = 8
        fadeOutAndSetVisibility(view, -1, View.GONE, null);
        }

    /**
     * Fade out
     * <p>
     * set visibility = GONE(8) when done
     *
     * @param view : view to fade out
     * @param duration : fade duration
     */
    @SuppressWarnings("unused") // Common display API
    public static void fadeOutWithDuration(final View view, long duration)
        {
        // pass view fade duration, the view.GONE = 8
        fadeOutAndSetVisibility(view, duration, View.GONE, null);
        }

    /**
     * Do fade out animation and set visibility while ends.
     *
     * @param view       : view
     * @param duration   : duration
     * @param visibility : visibility to final
     * @param endAction  : endAction
     */
    @SuppressWarnings("WeakerAccess") // UI API
    public static void fadeOutAndSetVisibility(final View view,
                                               final long duration,
                                               final int visibility,
                                               final Runnable endAction)
        {
        //---- prepare a child runnable to captured view
        Runnable visibilityAction = new Runnable()
            {
            // Runs when the animation ends: visibility is set first, so endAction already sees the
            // final state.
            @Override
            public void run()
                {
                //---- set visibility
                view.setVisibility(visibility);

                //---- executive
                if (endAction != null) endAction.run();
                }
            };

        // load animation
        final Animation animation = ContextUtils.loadAnimationWithListener(view.getContext(), R.anim.alpha_out_500, visibilityAction);

        //---- dynamic duration
        if (duration > 0) animation.setDuration(duration);

        // go fade out
        view.startAnimation(animation);
        }

    /**
     * Fade in view with alpha action.
     *
     * @param view
     * @param duration fade in time period, non-positive = animation default
     */
    @SuppressWarnings("unused") // Common display API
    public static void fadeIn(final View view, long duration)
        {
        // Made visible first. A GONE or INVISIBLE view would not draw the fade.
        view.setVisibility(View.VISIBLE);

        // load animation
        Animation animation = ContextUtils.loadAnimationWithListener(view.getContext(), R.anim.alpha_in_500, null);

        // A duration of zero or less keeps the resource duration.
        if (duration > 0) animation.setDuration(duration);

        view.startAnimation(animation);
        }

    /**
     * Do color changing on the background while received touch events.
     *
     * @param view
     * @param color
     */
    public static void setTintOnTouch(@NonNull final View view, @ColorInt final int color)
        {
        // Replaces any touch listener already set on the view.
        ViewTintHelper.applyTintOnTouch(color, view);
        }

    /**
     * 直接修改元件的寬高
     *
     * @param view
     * @param width
     * @param height
     */
    @SuppressWarnings("WeakerAccess") // UI API
    public static void setLayoutSize(final View view, final int width, final int height)
        {
        // getLayoutParams is null until the view has params, e.g. before it is added to a parent.
        // This method requires them.
        ViewGroup.LayoutParams params = view.getLayoutParams();

        params.width = width;
        params.height = height;

        // Setting the params back requests a new layout. Changing the fields alone does not
        // re-layout.
        view.setLayoutParams(params);
        }

    /**
     * 共用底層動畫呼叫
     * <p>
     * 依賴 Context，動畫結束後設定 Visibility
     *
     * @param view       : view that need to apply end listener
     * @param duration   : fade duration
     * @param visibility : visibility to set for final call
     * @param endAction  : run after end animation
     * @param animId     : The animation id
     */
    @SuppressWarnings({"WeakerAccess", "JavadocReference"})
    public static void animateOut(final View view, final long duration, final int visibility, final Runnable endAction, @AnimRes int animId)
        {
        //---- prepare a child runnable to captured view
        Runnable visibilityAction = new Runnable()
            {
            @Override
            public void run()
                {
                //---- set visibility
                view.setVisibility(visibility);

                //---- executive
                if (endAction != null) endAction.run();
                }
            };

        // The animation comes from animId, and the visibility is applied only when it ends.
        final Animation animation = ContextUtils.loadAnimationWithListener(view.getContext(), animId, visibilityAction);

        //---- dynamic duration
        if (duration > 0) animation.setDuration(duration);

        // go fade out
        view.startAnimation(animation);
        }

    /**
     * 共用底層動畫呼叫
     * <p>
     * 先將元件設為可見再播放動畫
     *
     * @param view
     * @param duration
     * @param listener
     * @param animId   The animation id
     */
    @SuppressWarnings("unused") // Common display API
    public static void animateIn(final View view, final long duration, final Runnable listener, @AnimRes int animId)
        {
        // Made visible first, otherwise a hidden view would not show the animation.
        view.setVisibility(View.VISIBLE);

        // load animation
        Animation animation = ContextUtils.loadAnimationWithListener(view.getContext(), animId, listener);

        if (duration > 0) animation.setDuration(duration);

        view.startAnimation(animation);
        }

    /**
     * Set width of the special view
     *
     * @param width
     */
    @SuppressWarnings("WeakerAccess")   // UI API
    public void setWidth(final int width)
        {
        // Same rule as setLayoutSize: the view must already have layout params.
        ViewGroup.LayoutParams params = this.view.getLayoutParams();

        params.width = width;

        this.view.setLayoutParams(params);
        }

    /**
     * Set height of the special view
     *
     * @param height
     */
    @SuppressWarnings("WeakerAccess") // Chaining-source senses
    public void setHeight(final int height)
        {
        ViewGroup.LayoutParams params = this.view.getLayoutParams();

        params.height = height;

        this.view.setLayoutParams(params);
        }

    // returns false if the view has no margin layout params
    public boolean setMargins(int left, int top, int right, int bottom)
        {
        // Only MarginLayoutParams carry margins. For other params, nothing changes and false is
        // returned.
        if (this.view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
            {
            ViewGroup.MarginLayoutParams floatingLayout = (ViewGroup.MarginLayoutParams) this.view.getLayoutParams();

            floatingLayout.setMargins(left, top, right, bottom);

            this.view.setLayoutParams(floatingLayout);

            return true;
            }
        else
            {
            return false;
            }
        }
    }
