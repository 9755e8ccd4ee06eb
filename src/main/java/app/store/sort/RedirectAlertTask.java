package app.store.sort;

import android.content.DialogInterface;

import app.common.ContextUtils;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import app.library.LibraryItem;

/**
 * Shows an alert naming the book and url. Confirming removes the book's history library and
 * switches the store to target.
 */
public class RedirectAlertTask implements Runnable {
    public final MainAct2b activity;
    public final LibraryItem book;
    public final String url;
    public final LibraryItem target;

    public RedirectAlertTask(StoreFragment parent, MainAct2b activity, LibraryItem history, String url, LibraryItem target) {
        this.activity = activity;
        this.book = history;
        this.url = url;
        this.target = target;
    }

    @Override
    public void run() {
        String strMsg = activity.getStringFormatted(R.string.redirect_alert, book.name, url);
        DialogInterface.OnClickListener cLis = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.app.removeHistoryLib(book.uid);
                activity.selectStoreFrag(target);
            }
        };
        ContextUtils.showAlert(activity, strMsg, cLis);
    }
}
