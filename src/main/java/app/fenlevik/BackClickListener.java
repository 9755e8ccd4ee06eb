/*
 * Click handler that, while the owning fragment still has its activity, casts it to
 * BookDetailActivity and calls goBack.
 */
package app.fenlevik;

import android.view.View;

public class BackClickListener implements View.OnClickListener {

    public final BookDetailFragment owner;

    public BackClickListener(BookDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.getBaseActivity() != null) {
            ((BookDetailActivity) this.owner.getBaseActivity()).goBack();
        }
    }

}
