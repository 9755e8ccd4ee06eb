/*
 * Builds the announcement URL for a library uid, runs it as a GET task on the caller's executor or
 * the default one, then parses the reply in onPostExecute. A failure at the transport step reaches
 * the listener as onError(-1, message), a parse failure as onError with the parsed status and
 * message, and a success as onSuccess with the parsed AnnouncementData. When the activity held by
 * contextRef is gone, the reply is dropped without calling the listener. The verbose flag, set
 * once at construction, controls the debug logging at both the start and the end.
 */
package app.request;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.BaseActivity;
import app.http.SimpleTask;
import app.http.TaskResult;
import app.library2.AnnouncementData;
import network.HttpGetTask;

import java.util.concurrent.Executor;

/**
 * Fetches the announcement list for one library and hands the parsed data to an optional listener.
 */
public class AppAnnouncementTask extends HttpGetTask<BaseActivity<?>> {

    public static void fetchAnnouncements(@Nullable BaseActivity<?> activity, @NonNull String libUid,
                                          @Nullable Executor executor, boolean verbose, @Nullable AppAnnouncementListener listener) {
        String urlStr = "https://books.example/libService/M/appAnnounce/[uid]";
        // libUid is inserted as given, with no encoding, so a uid containing slashes or spaces
        // changes the path.
        urlStr = urlStr.replace("[uid]", libUid);
        if (verbose) {
            DebugLog.log("AsyncHttpGetAppAnn.start(): url = ", urlStr, "Dana-D");
        }
        AppAnnouncementTask task = new AppAnnouncementTask(activity, verbose, listener);
        task.delayMillis = 0L;
        // A null executor falls back to execute(); otherwise the request is queued on the caller's
        // executor.
        if (executor != null) {
            task.executeOnExecutor(executor, new SimpleTask.UrlOnlyRequest(urlStr));
        } else {
            task.execute(new SimpleTask.UrlOnlyRequest(urlStr));
        }
    }

    public interface AppAnnouncementListener {
        void onSuccess(@NonNull AnnouncementData data);
        void onError(int code, @NonNull String msg);
    }

    public final boolean verbose;
    @Nullable public final AppAnnouncementListener listener;

    public AppAnnouncementTask(@Nullable BaseActivity<?> activity, boolean verbose, @Nullable AppAnnouncementListener listener) {
        super(activity);
        this.verbose = verbose;
        this.listener = listener;
    }

    @Override
    public void onPostExecute(TaskResult result) {
        if (progressDialog != null) progressDialog.dismiss();
        if (verbose) {
            Log.d("Dana-D", "------------------------------------------------");
            Log.d("Dana-D", "AsyncHttpGetAppAnn.onPostExecute(): result.getStatus() = " + result.code);
            Log.d("Dana-D", "AsyncHttpGetAppAnn.onPostExecute(): result.getErrMsg() = " + result.message);
            Log.d("Dana-D", "AsyncHttpGetAppAnn.onPostExecute(): result.getCont() = " + result.body);
            Log.d("Dana-D", "------------------------------------------------");
        }
        // Any nonzero code is reported as -1, so listeners cannot tell transport errors apart by
        // code; the text comes from result.getMessage().
        if (result.code != 0) {
            if (listener != null) listener.onError(-1, result.getMessage());
            return;
        }
        BaseActivity<?> activity = contextRef.get();
        // If the activity has been released, neither callback fires.
        if (activity == null) return;
        AnnouncementData data = new AnnouncementData();
        if (!data.fromJsonCont2(result.body)) {
            if (listener != null) listener.onError(data.status, data.message);
            return;
        }
        if (verbose) {
            Log.d("Dana-D", "AsyncHttpGetAppAnn.onPostExecute(): ========");
            // The raw List cast lets the loop type each element as Announcement; the loop only
            // runs when verbose.
            for (AnnouncementData.Announcement ann : (java.util.List<AnnouncementData.Announcement>) (java.util.List) data.announcements) {
                Log.d("Dana-D", "AsyncHttpGetAppAnn.onPostExecute(): ann = " + ann);
            }
            Log.d("Dana-D", "AsyncHttpGetAppAnn.onPostExecute(): ========");
        }
        if (listener != null) listener.onSuccess(data);
    }
}
