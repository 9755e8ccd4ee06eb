/*
 * Slides the no-internet banner in from the top of the given view and wires its close icon to
 * slide it back out.
 */
package app.ui2;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.ui.ViewAnimator;
import com.galmebex.dp.books.lib.android.R;

public class NoInternetController {
    public static void show(@Nullable View parentView) {
        if(null == parentView) {
            Log.e("Eric-E", "RlNoInternetCtl.show(): parentView == null");
            return;
        }

        final View noInternet = parentView.findViewById(R.id.rlNoInternet);
        if(null == noInternet) {
            Log.e("Eric-E", "RlNoInternetCtl.show(): rootView == null");
            return;
        }

        // Already shown: returns so the animation is not replayed and the close listener is not
        // set again.
        if(View.VISIBLE == noInternet.getVisibility()) {
            return;
        }

        final ImageView ivClose = noInternet.findViewById(R.id.ivClose);

        ivClose.setOnClickListener(new HideViewClickListener(noInternet));

        ViewAnimator.animateIn(noInternet, -1L, null, com.radaee.viewlib.R.anim.translate_in_from_top_500);
    }
}
