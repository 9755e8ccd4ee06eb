/*
 * Sends one remove-favourite request on each click for the test book, using the stored test
 * account; RemFavCaller receives the reply, and the last argument is passed as null.
 */
package apitest;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.libapi.RemoveFavCaller;

/**
 * Removes the test book from the test account's favourites.
 */
public class RemFavClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public RemFavClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        RemoveFavCaller.removeFavorite(act, TestInput.account(act), TestInput.IID, new TestApiAct2b.RemFavCaller(act), null);
    }
}
