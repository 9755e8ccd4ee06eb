/*
 * On click, starts GetLibDataCaller.fetchLibData with a LibDataCaller bound to this activity and
 * null as the last argument; unlike the other test buttons, no TestInput values are used.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.libapi.GetLibDataCaller;

/**
 * All libraries (the Kotlin caller).
 */
public class ReadingUploadClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public ReadingUploadClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        GetLibDataCaller.fetchLibData(act, new TestApiAct2b.LibDataCaller(act), null);
    }
}
