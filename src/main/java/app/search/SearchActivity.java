/*
 * Base screen for a book search. onCreate inflates the search layout with the themed inflater,
 * asks for the soft keyboard to be shown, then calls the subclass's setupPresenter before
 * setupViews with the inflated root. goBack finishes with a cancelled result and no data, using a
 * slide-out animation. SearchCallbacks is a default SearchController callback that routes book
 * clicks and title binding to the abstract onBookSelected and bindBookTitle, and turns the panel's
 * back arrow into finishing the activity.
 */
package app.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;

import app.common.ContextUtils;
import app.model3.ListItem;
import app.util3.AppContext;
import base.BaseActivity;

public abstract class SearchActivity<A extends AppContext> extends BaseActivity<A> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int resourceId = R.layout.v3_rl_search;
        @SuppressWarnings("ConstantConditions")
        View view = getThemedInflater().inflate(resourceId, null);

        setContentView(view);

        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Subclasses can rely on setupPresenter having already run when setupViews receives the
        // root view.
        setupPresenter();
        setupViews(view);
    }

    @Override
    public void goBack() {
        int resultCode = Activity.RESULT_CANCELED;
        Intent data = null;
        // Same slide-out animation that SearchController.hide uses for the panel.
        int animId = com.radaee.viewlib.R.anim.translate_out_to_right_500;

        ContextUtils.finishWithResult(this, resultCode, data, animId);
    }

    public abstract void setupPresenter();

    public abstract void setupViews(@NonNull View rootView);

    /**
     * Default callback set for subclasses to hand to their SearchController; it adds no header
     * view and ignores item binding and long clicks.
     */
    public class SearchCallbacks implements SearchController.SearchCallback {
        @Override
        public boolean onQuery(@NonNull String keyword) {
            // Always false, so every submitted search makes the controller call requestFirstPage.
            return false;
        }

        @Nullable
        @Override
        public View createHeaderView(@NonNull ViewGroup parent, @NonNull LayoutInflater layoutInflater, int viewType) {
            return null;
        }

        @Override
        public void onItemBound(@NonNull View v, @NonNull ListItem item) {
        }

        @Override
        public void onBookClick(@NonNull View v, @NonNull ListItem item) {
            onBookSelected(item);
        }

        @Override
        public boolean bindTitle(@NonNull TextView titleView, @NonNull ListItem item) {
            return bindBookTitle(titleView, item);
        }

        @Override
        public boolean onItemLongClick(@NonNull View v, @NonNull ListItem item) {
            // Long clicks are not consumed.
            return false;
        }

        /**
         * Returning true tells BackClickListener the press is handled, so it skips
         * controller.hide; the activity finishes through goBack instead of the panel sliding out.
         */
        @Override
        public boolean onBackPressed2() {
            goBack();

            return true;
        }
    }

    public abstract boolean bindBookTitle(@NonNull TextView titleView,
                                          @NonNull ListItem item);

    public abstract void onBookSelected(@NonNull ListItem item);
}
