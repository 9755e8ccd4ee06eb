/*
 * Base for the view of one book row. It keeps the activity and the LinearLayout the row is built
 * in, and declares BookCallbacks for looking up a book's format, its default format and the
 * account.
 */
package shelf.view;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.account.AccountInfo;
import app.model3.Book;
import base.BaseActivity;
import base.BaseFragment;

public abstract class BookViewHolder<A extends BaseActivity<?>> {

    /**
     * findFormat may return null when nothing matches. getDefaultFormat and getAccount must return
     * non-null values.
     */
    public interface BookCallbacks<A> {
        @Nullable Book findFormat(@NonNull A paInfo);
        @NonNull Book getDefaultFormat();
        @NonNull public AccountInfo getAccount(@NonNull A paInfo);
    }

    /**
     * The activity passed in when the holder was built, typed by the subclass.
     */
    @NonNull public final A item;
    @NonNull public final LinearLayout container;

    public BookViewHolder(@NonNull A paItem, @NonNull BaseFragment<?> paFragment,
                          @NonNull LinearLayout paView) {
        this.item = paItem;
        this.container = paView;
    }
}
