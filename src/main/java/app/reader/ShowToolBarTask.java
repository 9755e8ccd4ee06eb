/*
 * Runnable that shows the reader's top and bottom bars with a 200 ms entry animation each. Each
 * bar is handled on its own, so a null or already shown bar is only logged and the other bar is
 * still animated.
 */
package app.reader;

import android.util.Log;
import android.view.View;

import app.ui.ViewAnimator;
import com.radaee.viewlib.R;

public class ShowToolBarTask implements Runnable {

    /**
     * Top status bar.
     */
    public final View topBar;

    /**
     * Bottom status bar.
     */
    public final View bottomBar;

    public ShowToolBarTask(View topBar, View bottomBar) {
        this.topBar = topBar;
        this.bottomBar = bottomBar;
    }

    @Override
    public void run() {
        // isShown is also false when an ancestor is hidden, so the animation may run while the bar
        // stays invisible inside that hidden parent.
        if ((this.topBar != null) && (!this.topBar.isShown()))
            ViewAnimator.animateIn(this.topBar, 200L,
                    null, R.anim.translate_in_from_top_500);
        else
            Log.e("Alex-E", "showToolBar(): topBar == null || topBar.isShown()");
        if ((this.bottomBar != null) && (!this.bottomBar.isShown())) {
            ViewAnimator.animateIn(this.bottomBar, 200L,
                    null, R.anim.translate_in_from_bottom_500);
        } else
            Log.e("Alex-E", "showToolBar(): btmBar == null || btmBar.isShown()");
    }

}
