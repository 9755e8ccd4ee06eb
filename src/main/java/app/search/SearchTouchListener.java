/*
 * When a finger lifts off the search field, brings the keyword history back through showList;
 * returning false leaves the touch for the field's own handling.
 */
package app.search;

import android.view.MotionEvent;
import android.view.View;

public class SearchTouchListener implements View.OnTouchListener {
    public final SearchController controller;

    public SearchTouchListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTouch(View v,
                           MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                SearchController.showList(controller);
        }

        return false;
    }
}
