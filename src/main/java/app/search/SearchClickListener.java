package app.search;

import android.view.View;
import android.widget.EditText;

import app.ui2.DialogUtils;

/**
 * Click listener for the search button (magnifier icon).
 * Behavior is equivalent to pressing the search action in the keyword input field.
 * <p>
 * Triggers the {@link SearchController#submitKeyword(SearchController, EditText)} method
 * to process the current search query, and hides the soft keyboard from the view.
 */
public class SearchClickListener implements View.OnClickListener {
    public final SearchController controller;

    public SearchClickListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        EditText input = controller.getSearchInput();

        // An empty field only shows a snackbar; nothing is searched or saved.
        SearchController.submitKeyword(controller, input);
        // The soft input is hidden using the clicked button as the view, not the text field.
        DialogUtils.hideSoftInput(v);
    }
}
