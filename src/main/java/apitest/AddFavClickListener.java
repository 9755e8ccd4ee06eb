/*
 * Sends one add-favourite request on each click, for the test book and the account that TestInput
 * reads from the app for the test library; the screen's AddFavCaller receives the reply.
 */
package apitest;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.libapi.AddFavoriteRequest;

/**
 * Adds the test book to the test account's favourites.
 */
public class AddFavClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public AddFavClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AddFavoriteRequest.addFavorite(act, TestInput.account(act), TestInput.IID, new TestApiAct2b.AddFavCaller(act), "");
    }
}
