/*
 * Dialog button handler bound to a FavListAct and a LibraryItem. On any button press it passes
 * both to CookieHelper.startLogin, ignoring which button was pressed.
 */
package app.util2;

import android.content.DialogInterface;

import app.library.LibraryItem;
import app.action.CookieHelper;

import com.galmebex.dp.books.lib.android.booklist.simp_book_list.FavListAct;

public class FavDeleteClickListener implements DialogInterface.OnClickListener {

    public final FavListAct act;
    public final LibraryItem item;

    public FavDeleteClickListener(FavListAct act, LibraryItem item) {
        this.act = act;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CookieHelper.startLogin(act, item);
    }

}
