/*
 * Share handler: while the fragment has its activity, it first calls the fragment's onShare, then
 * passes the sort, name, author and link from the fragment's getters to UtilityKt.shareBook.
 */
package app.fenlevik;

import android.view.View;

import app.ui2.UtilityKt;

public class SaveClickListener implements View.OnClickListener {

    public final BookDetailFragment owner;

    public SaveClickListener(BookDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        BookDetailActivity activity = (BookDetailActivity) this.owner.getBaseActivity();
        if (activity == null) {
            return;
        }
        owner.onShare(activity);
        UtilityKt.shareBook(activity, owner.getSort(),
                owner.getBookName(), owner.getBookAuthor(), owner.getBookLink());
    }

}
