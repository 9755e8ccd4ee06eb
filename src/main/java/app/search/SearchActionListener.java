/*
 * Handles the keyboard's search action on the search field: submits the field's text through
 * submitKeyword and then hides the soft keyboard.
 */
package app.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.ui2.DialogUtils;

public class SearchActionListener implements TextView.OnEditorActionListener {
    public final SearchController controller;

    public SearchActionListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onEditorAction(TextView v,
                                  int actionId,
                                  KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                // The cast holds because bindViews installs this listener on the etSearch
                // EditText.
                EditText et = (EditText) v;

                SearchController.submitKeyword(controller, et);
                DialogUtils.hideSoftInput(v);

                return true;
        }

        // Other actions are not consumed, so the editor's default handling still applies to them.
        return false;
    }
}
