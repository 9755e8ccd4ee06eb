/*
 * Closes the rlTranOpt popup inside the fragment's root view. hide slides the inner rvTranOpt out
 * to the bottom while fading the whole popup out, and the fade's end callback removes the popup
 * from the root. Nothing happens if the fragment's view is not a RelativeLayout or the popup is
 * absent.
 */
package app.fenlevik;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.ui.ViewAnimator;

import com.galmebex.dp.books.lib.android.R;

public class TranOptPopup {

    @NonNull
    public final BookDetailFragment<?> owner;
    public boolean closing;

    public TranOptPopup(@NonNull BookDetailFragment<?> frag) {
        this.owner = frag;
    }

    public void hide() {
        final View fragView = owner.getView();
        if (!(fragView instanceof RelativeLayout)) {
            return;
        }
        final RelativeLayout root = (RelativeLayout) fragView;
        final View popupView = root.findViewById(R.id.rlTranOpt);
        if (popupView == null) {
            return;
        }
        // closing stays true until the removal callback has run.
        closing = true;
        final Runnable method = new Runnable() {
            @Override
            public void run() {
                root.removeView(popupView);
                closing = false;
            }
        };
        ViewAnimator.slideOutToBottom(popupView.findViewById(R.id.rvTranOpt));
        ViewAnimator.fadeOutAndSetVisibility(popupView, -1L, View.GONE, method);
    }

}
