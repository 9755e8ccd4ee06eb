package reading.store;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.util3.AppContext;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * 提供資料庫 DAO 的非同步運作任務的基本實作。<br />
 * A class skeleton for asynchronous data access object tasks.
 * @param <C>      A context of the task.
 * @param <Params> The type of the parameters sent to the task upon execution.
 * @param <Progress> The type of the progress units published during the background computation.
 * @param <Result> The type of the result of the background computation.
 */
public abstract class DbAsyncTask<C extends Context, Params, Progress, Result>
						extends AsyncTask<Params, Progress, Result> {

    /** 此非同步工作的內容 context<br />The context of this task. */
    @NonNull
    public final WeakReference<C> contextRef;
    /** 與貯存物件溝通的資料庫介接工具物件<br />The database handler to communicate with storage objects. */
    @Nullable
    public ApiResultDao dbManager;

    /**
     * 建構子。<br />The constructor.
     * @param context A context of the task.
     */
    public DbAsyncTask(@NonNull C context) {
        // The context is held weakly so a finished screen can be collected while the task runs;
        // every use must re-read contextRef and handle a null result.
        contextRef = new WeakReference<>(context);
    }

    /**
     * Executes the background task using the specified executor, or the default executor if
     * none is given.
     * @param executor null or the executor.
     * @param params The parameters to be used for the task.
     */
    @SafeVarargs
    public final void runOnExecutor(@Nullable Executor executor, Params... params) {
        // A null executor falls back to AppContext.defaultExecutor, so callers need not choose
        // one.
        if (executor == null) {
            executeOnExecutor(AppContext.defaultExecutor, params);
        } else {
            executeOnExecutor(executor, params);
        }
    }

    /**
     * 建立與貯存物件之間溝通用的資料庫。<br />
     * Get the database to communicate with storage objects.
     */
    @WorkerThread
    public void openDb() {
        String clsName = getClass().getSimpleName();
        C ctx = contextRef.get();
        // A collected context leaves dbManager as it was, so a task that never opened the database
        // keeps it null.
        if (ctx == null) {
            Log.e("Dana-E", clsName + ".prtDbMgrCreate(): readStatPoster == null");
        } else {
            try {
                dbManager = new ApiResultDao(ctx);
            } catch (Exception e) {
                // Any failure while opening leaves dbManager null, which callers check before
                // querying.
                Log.e("Dana-E", clsName + ".prtDbMgrCreate(): e = " + e);
                dbManager = null;
            }
        }
    }

    /**
     * 關閉貯存物件的資料存取介面。<br />
     * Close the data access object handling access to the storage item.
     */
    @WorkerThread
    public void closeDb() {
        if (dbManager != null) {
            try {
                dbManager.helper.close();
            } catch (Exception e) {
                Log.e("Dana-E", "DBManager.close(): e = " + e);
            }
            // closed is set even when close threw, so onPostExecute will not try to close the same
            // handler again.
            dbManager.closed = true;
        }
    }

    /**
     * Method that is called after doInBackground(Object[]); executes in the UI thread, so it can
     * safely modify Views of the class' corresponding context.
     * @param result The result of the operation.
     */
    @CallSuper
    @Override
    public void onPostExecute(Result result) {
        // Fallback for a task that left the database open. closeDb is a worker-thread method and
        // this runs on the UI thread, so the close is moved to a new thread.
        if (dbManager != null && !dbManager.closed) {
            Log.e("Dana-E", getClass().getSimpleName() + ".onPostExecute(): mDbMgr != null && !mDbMgr.isClosed()");
            new Thread() {
                @Override
                public void run() {
                    closeDb();
                }
            }.start();
        }
    }
}
