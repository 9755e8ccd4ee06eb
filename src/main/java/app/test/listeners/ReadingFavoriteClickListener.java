/*
 * On click, asks LibCategoryTask for the categories of TestInput.LIB_UID with a null second
 * argument and true as flag; the reply is handed to the activity's PolicyCaller.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.request.LibCategoryTask;

/**
 * Book categories of the test library.
 */
public class ReadingFavoriteClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public ReadingFavoriteClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        LibCategoryTask.fetchLibCategories(act, TestInput.LIB_UID, null, true, new TestApiAct2b.PolicyCaller(act));
    }
}
