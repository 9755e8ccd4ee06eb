/*
 * Requests the favourites on each click: the stored test account is wrapped in a ResponseInfo and
 * passed to GetFavCaller.fetchFavorites, and the page comes back to the screen's FavCaller.
 */
package apitest;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.libapi.GetFavCaller;
import model.ResponseInfo;

/**
 * First page of the test account's favourites (the Kotlin caller).
 */
public class GetFavClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public GetFavClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        GetFavCaller.fetchFavorites(act, new ResponseInfo(TestInput.account(act)), new TestApiAct2b.FavCaller(act), null);
    }
}
