/*
 * Handles the back arrow: the callback's onBackPressed2 gets first say, and the panel is hidden
 * only when that returns false.
 */
package app.search;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
    public final SearchController controller;

    public BackClickListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (!controller.callback.onBackPressed2()) {
            controller.hide(null);
        }
    }
}
