/*
 * Handles a click on the skip label by calling goBack, which finishes the help activity as
 * canceled.
 */
package app.help2;

import android.view.View;

public class SkipClickListener implements View.OnClickListener {
    public final HelpActivity activity;
    public SkipClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.goBack();
    }
}
