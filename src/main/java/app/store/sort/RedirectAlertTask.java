/*
 * Runnable that only shows an alert when run; removing the library from history and switching the
 * store wait in its click listener. The displayed name comes from targetName while the switch uses
 * target, so the two are passed separately.
 */
package app.store.sort;

import android.content.DialogInterface;

import app.common.ContextUtils;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import app.library.LibraryItem;

/**
 * Shows an alert naming the library and the target's name. Confirming removes the library from
 * history and switches the store to target.
 */
public class RedirectAlertTask implements Runnable {
    public final MainAct2b activity;
    public final LibraryItem library;
    public final String targetName;
    public final LibraryItem target;

    public RedirectAlertTask(StoreFragment parent, MainAct2b activity, LibraryItem library, String targetName, LibraryItem target) {
        this.activity = activity;
        this.library = library;
        this.targetName = targetName;
        this.target = target;
    }

    @Override
    public void run() {
        String strMsg = activity.getStringFormatted(R.string.redirect_alert, library.name, targetName);
        DialogInterface.OnClickListener cLis = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Removal comes before the switch, so the store opens with the old library already
                // gone from history.
                activity.app.removeHistoryLib(library.uid);
                activity.selectStoreFrag(target);
            }
        };
        ContextUtils.showAlert(activity, strMsg, cLis);
    }
}
