/*
 * Renews in two requests: a click fetches the test account's user data with this listener as its
 * own callback, onSuccess finds the test book's lend id and sends the renewal, and onError only
 * shows the message.
 */
package apitest;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.api2.ApiPara;
import app.common.ContextUtils;
import app.libapi.RenewBookRequest;
import app.library2.LibraryData;
import app.model.account.AccountInfo;
import app.request.AsyncHttpGetUserData;

/**
 * Renews the test account's loan of the test book: its lend id is read from the user data, as
 * the shelf's renewal takes it from the loan.
 */
public class RenewBookClickListener implements View.OnClickListener, AsyncHttpGetUserData.Callback {
    @NonNull
    public final TestApiAct2b act;

    public RenewBookClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AsyncHttpGetUserData.start(act, TestInput.withAccount(act, new ApiPara()), false, this, null);
    }

    @Override
    public void onSuccess(@NonNull LibraryData data) {
        // 0 stays the lend id when no loan of the test book is found, and the renewal is still
        // sent with it.
        int lid = 0;
        for (Object entry : data.lends)
            for (Object item : ((LibraryData.LendEntry) entry).books) {
                LibraryData.LendBook book = (LibraryData.LendBook) item;
                // A book is matched only through its EPUB format's item id; when several loans
                // match, the last one listed wins.
                if (book.epubFormat != null && book.epubFormat.itemId == TestInput.IID) lid = book.lendId;
            }
        AccountInfo user = TestInput.account(act);
        RenewBookRequest.renewBook(act, user.businessId, user.account, TestInput.SORT, lid, TestInput.IID, TestInput.ISP, user.cookieValue, new TestApiAct2b.RenewBookCaller(act));
    }

    @Override
    public void onError(int status, @NonNull String errMsg) {
        ContextUtils.showToast(act, errMsg);
    }
}
