package app.melvatix;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

/**
 * Watches the library search input: emptying it while results are shown goes back to the
 * library tabs, leaving the search bar open.
 */
public class LibSearchWatcher implements TextWatcher {
    public final SelLibAct activity;

    public LibSearchWatcher(SelLibAct selLibAct) {
        this.activity = selLibAct;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 0 && this.activity.searchRunning) {
            this.activity.searchRunning = false;
            this.activity.listLayout.setVisibility(View.VISIBLE);
            this.activity.searchFragmentContainer.setVisibility(View.GONE);
        }
    }
}
