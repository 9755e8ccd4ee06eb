package app.search;

import android.view.View;
import android.widget.EditText;

/**
 * Click listener for the clear (×) button inside the search text field.
 * <p>
 * This listener clears the keyword text and the result list, and shows the keyword list
 * via {@link SearchController}.
 */
public class CloseClickListener implements View.OnClickListener {
    public final SearchController controller;

    /**
     * Constructs the listener with the associated {@link SearchController}.
     *
     * @param controller The controller managing the search UI and state.
     */
    public CloseClickListener(SearchController controller) {
        this.controller = controller;
    }

    /**
     * Called when the clear (×) button is clicked.
     *
     * @param v The view that was clicked (should be {@code R.id.ivClose}).
     */
    @Override
    public void onClick(View v) {
        EditText input = controller.getSearchInput();
        // Clearing the text also fires SearchTextWatcher, which hides this button and clears the
        // results.
        input.setText("");

        SearchController.showKeyboard(controller);

        controller.bookList.adapter.clearItems();
        // The keyword list fades in only while the search state is visible and the list is GONE.
        SearchController.showList(controller);
    }
}
