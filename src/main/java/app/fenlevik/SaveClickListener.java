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
        owner.prepareSave(activity);
        UtilityKt.shareBook(activity, owner.getBookImageUrl(),
                owner.getBookName(), owner.getBookId(), owner.getBookAuthor());
    }

}
