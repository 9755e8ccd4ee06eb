/*
 * Base drawer fragment that shows and hides a no-internet container inside the fragment's view. It
 * also holds an optional swipe-refresh layout and two helper objects for subclasses. Showing makes
 * the container visible at once and passes the view to NoInternetController. Hiding fades the
 * container out to GONE, and only when it is currently visible.
 */
package shelf.view;

import android.util.Log;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.drawer.AdapterHost;
import app.drawer.DrawerFragment;
import app.recent.RecentBookList;
import app.ui.ViewAnimator;
import app.ui.common.ProgressDialogController;
import app.ui2.NoInternetController;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.v3.view.SwipeRefreshLayoutEx;

public abstract class BaseSwipeFragment<A extends AdapterHost<?>> extends DrawerFragment<A> {
    @NonNull public final static String TAG = BaseSwipeFragment.class.getName();
    @Nullable public  SwipeRefreshLayoutEx swipeRefresh;
    @NonNull public final ProgressDialogController retryHelper = new ProgressDialogController();
    @NonNull public final RecentBookList loadingHelper = new RecentBookList();

    /**
     * Takes the view as a parameter, unlike hideNoInternet, which reads getView(). A null view is
     * logged and nothing else happens. NoInternetController.show still runs when the container id
     * is not found.
     */
    public void showNoInternet(@Nullable View paFragView) {
        if (paFragView == null) {
            Log.e("Mika-E", "prtOnNoInternet(): fragView == null");
            return;
        }
        View mrRlNoInternetContainer = paFragView.findViewById(R.id.rlNoInternetContainer);
        if (mrRlNoInternetContainer != null) {
            mrRlNoInternetContainer.setVisibility(View.VISIBLE);
        }
        else {
            Log.e("Mika-E", "prtOnNoInternet(): rlNoInternetContainer == null");
        }
        NoInternetController.show(paFragView);
    }

    public void hideNoInternet() {
        View mrFragView = getView();
        if (mrFragView == null) {
            Log.e("Mika-E", "prtRlNoInternetContAlphaOut(): fragView == null");
            return;
        }
        View mrRlNoInternetContainer = mrFragView.findViewById(R.id.rlNoInternetContainer);
        if (mrRlNoInternetContainer != null) {
            // Only a VISIBLE container is faded; an INVISIBLE or GONE one is left in its current
            // state.
            if (mrRlNoInternetContainer.getVisibility() == View.VISIBLE) {
                ViewAnimator.fadeOutAndSetVisibility(mrRlNoInternetContainer, -1L, View.GONE, null);
            }
        }
        else {
            Log.e("Mika-E", "prtRlNoInternetContAlphaOut(): rlNoInternetContainer == null");
        }
    }

    /**
     * Inner, non-static class, so each instance belongs to an enclosing fragment; the view id is
     * fixed when it is constructed.
     */
    public abstract class ViewIdHolder {
        @IdRes public final int viewId;
        public ViewIdHolder(@IdRes int paViewId) {
            this.viewId = paViewId;
        }
    }
}
