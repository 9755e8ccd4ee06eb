/*
 * A download task with one extra entry point, executeWithExecutor, which starts the task with the
 * given string on the caller's executor or, when that is null, on AppContext.defaultExecutor.
 */
package app.cover;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.http.DownloadTask;
import app.util3.AppContext;

import java.util.concurrent.Executor;

public class BaseLoadTask<C extends Context> extends DownloadTask<C> {

    public BaseLoadTask(@Nullable C context) {
        super(context);
    }

    public void executeWithExecutor(@Nullable Executor executor, @NonNull String str) {
        if (executor == null) {
            executeOnExecutor(AppContext.defaultExecutor, str);
        } else {
            executeOnExecutor(executor, str);
        }
    }
}
