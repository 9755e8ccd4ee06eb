/*
 * On click, asks AsyncHttpGetProdInThemes for the themes of TestInput.IID in TestInput.LIB_UID,
 * with true as flag and a null final argument; the result goes to ProdInThemesCaller.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.request.AsyncHttpGetProdInThemes;

/**
 * Themes that hold the test book.
 */
public class ReadingSetupClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public ReadingSetupClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AsyncHttpGetProdInThemes.start(act, TestInput.LIB_UID, TestInput.IID, true, new TestApiAct2b.ProdInThemesCaller(act), null);
    }
}
