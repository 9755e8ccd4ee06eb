/*
 * Handles a click on the start button the same way as skip: goBack finishes the help activity as
 * canceled.
 */
package app.help2;

import android.view.View;

public class StartClickListener implements View.OnClickListener {
    public final HelpActivity activity;
    public StartClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.goBack();
    } 
}
