/*
 * On click, fetches announcements for TestInput.LIB_UID with a null second argument and true as
 * flag; the reply goes to NoOpCaller.
 */
package app.test.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import apitest.TestInput;
import app.request.AppAnnouncementTask;

/**
 * App announcements of the test library.
 */
public class ReadingTokenClickListener implements View.OnClickListener {
    /**
     * The activity is the context passed both to the task and to NoOpCaller.
     */
    @NonNull
    public final TestApiAct2b act;

    public ReadingTokenClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        AppAnnouncementTask.fetchAnnouncements(act, TestInput.LIB_UID, null, true, new TestApiAct2b.NoOpCaller(act));
    }
}
