/*
 * Watches the search field: empty text hides the ivClose clear button and clears the result items,
 * and any other text shows the button. Only afterTextChanged acts.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.galmebex.dp.books.lib.android.R;

/**
 * TextWatcher to detect keyword input changes. Controls the display of the "clear" button.
 */
public class SearchTextWatcher implements TextWatcher {
    public final SearchController controller;

    public SearchTextWatcher(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString();
        int visibility = View.VISIBLE;

        // This also runs for programmatic setText calls, such as the ones in hide and
        // CloseClickListener.
        if (keyword.isEmpty()) {
            visibility = View.GONE;

            controller.bookList.adapter.clearItems();
        }

        controller.view.findViewById(R.id.ivClose)
                .setVisibility(visibility);
    }
}
