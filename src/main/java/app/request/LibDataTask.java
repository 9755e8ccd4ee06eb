/*
 * Builds the library-detail URL from libUid, runs it with delayMillis 0 and parses the reply into
 * LibraryDetail in onPostExecute, reporting through the optional listener. A nonzero transport
 * code gives onError(-1, message), a failed parse gives onError with the parsed status and
 * message, and a released activity gives no callback.
 */
package app.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.BaseActivity;
import app.http.SimpleTask;
import app.http.TaskResult;
import app.library2.LibraryDetail;
import network.HttpGetTask;

/**
 * Fetches one library's detail record.
 */
public class LibDataTask extends HttpGetTask<BaseActivity<?>> {

    @Nullable public final LibDataListener listener;

    public LibDataTask(@Nullable BaseActivity<?> activity, @Nullable LibDataListener listener) {
        super(activity);
        this.listener = listener;
    }

    public static void fetchLibData(@Nullable BaseActivity<?> activity, @NonNull String libUid, @Nullable LibDataListener listener) {
        String urlStr = "https://books.example/libService/getLibData/new/[libUid]";
        // The uid is inserted without encoding.
        urlStr = urlStr.replace("[libUid]", libUid);
        LibDataTask task = new LibDataTask(activity, listener);
        task.delayMillis = 0L;
        task.execute(new SimpleTask.UrlOnlyRequest(urlStr));
    }

    public interface LibDataListener {
        void onSuccess(@NonNull LibraryDetail data);
        void onError(int code, @NonNull String msg);
    }

    @Override
    public void onPostExecute(TaskResult result) {
        if (progressDialog != null) progressDialog.dismiss();
        if (result.code != 0) {
            if (listener != null) listener.onError(-1, result.getMessage());
            return;
        }
        BaseActivity<?> activity = contextRef.get();
        // Only success and parse errors need the activity; transport errors are reported before
        // this check.
        if (activity == null) return;
        LibraryDetail data = new LibraryDetail();
        if (!data.fromJsonCont2(result.body)) {
            if (listener != null) listener.onError(data.status, data.message);
            return;
        }
        if (listener != null) listener.onSuccess(data);
    }
}
