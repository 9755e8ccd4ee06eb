/*
 * Runnable that hides the reader's top and bottom bars with a 200 ms exit animation each, leaving
 * them GONE. Each bar is handled on its own, so a null or already hidden bar is only logged and
 * the other bar is still animated.
 */
package app.reader;

import android.util.Log;
import android.view.View;

import app.ui.ViewAnimator;
import com.radaee.viewlib.R;

public class HideToolBarTask implements Runnable {

    /**
     * Top status bar.
     */
    public final View topBar;

    /**
     * Bottom status bar.
     */
    public final View bottomBar;

    public HideToolBarTask(View topBar, View bottomBar) {
        this.topBar = topBar;
        this.bottomBar = bottomBar;
    }

    @Override
    public void run() {
        // isShown is false when the view or any ancestor is not visible, so a bar inside a hidden
        // parent counts as already hidden and is not animated.
        if ((this.topBar != null) && (this.topBar.isShown()))
            ViewAnimator.animateOut(this.topBar, 200L,
                    View.GONE, null, R.anim.translate_out_to_top_500);
        else
            Log.e("Alex-E", "hideToolBar(): topBar == null || !topBar.isShown()");
        if ((this.bottomBar != null) && (this.bottomBar.isShown())) {
            ViewAnimator.animateOut(this.bottomBar, 200L,
                    View.GONE, null, R.anim.translate_out_to_bottom_500);
        } else
            Log.e("Alex-E", "hideToolBar(): btmBar == null || !btmBar.isShown()");
    }

}
