/*
 * Hides the soft keyboard as soon as the user starts dragging the attached list; settling and idle
 * states do nothing. bindViews attaches it to the keyword history list.
 */
package app.search;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.DialogUtils;

public class ScrollHideListener extends RecyclerView.OnScrollListener {
    public final SearchController controller;

    public ScrollHideListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                DialogUtils.hideSoftInput(controller.getSearchInput());

                break;
        }
    }
}
