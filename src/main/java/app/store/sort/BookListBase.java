/*
 * Base for store fragments hosted by MainAct2b that show book lists for a category group;
 * subclasses take list data through setCateData and share openBookDetail, which starts the detail
 * screen for a model.
 */
package app.store.sort;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import app.action.CookieHelper;
import app.library2.BookListData;
import app.store.booklist.CategoryContentBase;
import book.catalog.CategoryGroup;
import com.radaee.viewlib.R;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import initpara.BookDetailModel;

public abstract class BookListBase<C extends CategoryGroup> extends CategoryContentBase<MainAct2b, C> {

    public abstract void setCateData(@NonNull BookListData data);

    public void openBookDetail(@NonNull BookDetailModel model) {
        MainAct2b act = getBaseActivity();
        // Without a host activity nothing is opened; the failure is only logged.
        if (act == null) {
            String strPatten = "prvSetInitParaBookDtl(): act == null";
            Log.e("Kai-E", strPatten);

            return;
        }

        // Free status is derived from the key through CookieHelper rather than read from the
        // model.
        Intent intent = BookDtlAct2b.createIntent(act, model.library, "", model.key, model.index,
                CookieHelper.isFree(model.key), model);
        act.startActivity(intent);
        // Called right after startActivity so the slide in from the right replaces the default
        // transition.
        act.overridePendingTransition(R.anim.translate_in_from_right_500, R.anim.steady);
    }

}
