/*
 * Click handler that hides the given view by animating it out toward the top and leaving it GONE.
 */
package app.ui2;

import android.view.View;

import app.ui.ViewAnimator;
import com.radaee.viewlib.R;

public class HideViewClickListener implements View.OnClickListener {
    public final View view;

    public HideViewClickListener(View closeMe) {
        view = closeMe;
    }

    @Override
    public void onClick(View v) {
        ViewAnimator.animateOut(view, -1L, View.GONE, null, R.anim.translate_out_to_top_500);
    }
}
