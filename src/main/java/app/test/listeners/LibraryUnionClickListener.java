/*
 * On click, asks GetLibUnionCaller for the union with TestInput.UNION_ID; the answer is delivered
 * to a LibUnion1Caller bound to this activity.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.libapi.GetLibUnionCaller;

/**
 * Member libraries of the test union.
 */
public class LibraryUnionClickListener implements View.OnClickListener {
    /**
     * The activity both starts the request and receives the result through its caller.
     */
    @NonNull
    public final TestApiAct2b act;

    public LibraryUnionClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        GetLibUnionCaller.fetchUnion(act, TestInput.UNION_ID, new TestApiAct2b.LibUnion1Caller(act));
    }
}
