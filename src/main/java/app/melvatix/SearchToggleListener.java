/*
 * Click handler on the union library screen that toggles between the title and the search box.
 * When the box is visible, it is hidden, the title returns and the keyboard closes. Otherwise the
 * title is hidden and the box is shown, focused and given the keyboard.
 */
package app.melvatix;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui2.DialogUtils;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.store.lib.SelUnionLibAct;

public class SearchToggleListener implements View.OnClickListener {
    public final SelUnionLibAct activity;

    public SearchToggleListener(SelUnionLibAct selUnionLibAct) {
        this.activity = selUnionLibAct;
    }

    @Override
    public void onClick(View view) {
        TextView textView = (TextView) this.activity.findViewById(R.id.tvActTitle);
        EditText editText = (EditText) this.activity.findViewById(R.id.etSearch);

        if (editText.getVisibility() == View.VISIBLE) {
            textView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            DialogUtils.hideSoftInput(editText);
            return;
        }
        textView.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        // Focus has to come before showSoftInput, because the keyboard attaches to the focused
        // view.
        editText.requestFocus();
        DialogUtils.showSoftInput(editText);
    }
}
