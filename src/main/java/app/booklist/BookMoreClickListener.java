/*
 * Forwards each click to the owner's onMoreClick. BookSection sets it on its more label when
 * hasMore is true.
 */
package app.booklist;

import android.view.View;

public class BookMoreClickListener implements View.OnClickListener {
    public final BookSection owner;

    public BookMoreClickListener(BookSection owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onMoreClick();
    }
}
