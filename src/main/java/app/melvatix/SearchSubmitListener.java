package app.melvatix;

import android.view.KeyEvent;
import android.widget.TextView;

import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

public class SearchSubmitListener implements TextView.OnEditorActionListener {
    public final SelLibAct activity;

    public SearchSubmitListener(SelLibAct selUnionLibAct) {
        this.activity = selUnionLibAct;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 3 is EditorInfo.IME_ACTION_SEARCH. Other actions return false so their default handling
        // runs.
        if (i != 3) {
            return false;
        }
        SelLibAct.performSearch(this.activity);
        return true;
    }
}
