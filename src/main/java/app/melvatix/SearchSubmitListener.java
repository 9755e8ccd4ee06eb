/*
 * Keyboard action handler for the library search box. The IME search action runs
 * SelLibAct.performSearch and returns true, which marks the event as handled so the default action
 * doesn't also run.
 */
package app.melvatix;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

public class SearchSubmitListener implements TextView.OnEditorActionListener {
    public final SelLibAct activity;

    public SearchSubmitListener(SelLibAct selLibAct) {
        this.activity = selLibAct;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Other actions return false so their default handling runs.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        SelLibAct.performSearch(this.activity);
        return true;
    }
}
