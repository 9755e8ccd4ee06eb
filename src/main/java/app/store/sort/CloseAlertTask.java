/*
 * Runnable whose run only formats the close message and shows an alert; the history change waits
 * in the alert's click listener and acts on the library captured at construction.
 */
package app.store.sort;

import android.content.DialogInterface;

import app.common.ContextUtils;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import app.library.LibraryItem;

/**
 * Shows an alert naming the library. Confirming removes it from history and selects the first
 * remaining history library.
 */
public class CloseAlertTask implements Runnable {
    public final MainAct2b activity;
    public final LibraryItem library;

    public CloseAlertTask(StoreFragment parent, MainAct2b activity, LibraryItem library) {
        this.activity = activity;
        this.library = library;
    }

    @Override
    public void run() {
        String strMsg = activity.getStringFormatted(R.string.close_alert, library.name);
        DialogInterface.OnClickListener cLis = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Removal comes first so that selectFirstHistoryLib picks from a history that no
                // longer holds the closed library.
                activity.app.removeHistoryLib(library.uid);
                activity.selectFirstHistoryLib(false);
            }
        };
        ContextUtils.showAlert(activity, strMsg, cLis);
    }
}
