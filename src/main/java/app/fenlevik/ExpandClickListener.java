/*
 * Expand handler for the detail body. While the fragment still has its activity, it runs a task on
 * the UI thread that posts to contentLayout a change of that layout's height to wrap-content,
 * undoing the fixed height PrvRunnable sets.
 */
package app.fenlevik;

import android.view.View;
import android.widget.RelativeLayout;

public class ExpandClickListener implements View.OnClickListener {

    public final BookDetailFragment owner;

    public ExpandClickListener(BookDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.getBaseActivity() == null) {
            return;
        }
        ((BookDetailActivity) this.owner.getBaseActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                owner.contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cast needs contentLayout to have RelativeLayout params; -2 is the
                        // wrap-content height.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) owner.contentLayout.getLayoutParams();
                        layoutParams.height = -2;
                        owner.contentLayout.setLayoutParams(layoutParams);
                    }
                });
            }
        });
        // The clicked view is hidden at once, before the posted resize runs.
        v.setVisibility(View.GONE);
    }

}
