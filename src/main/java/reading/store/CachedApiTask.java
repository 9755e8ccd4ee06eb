package reading.store;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.model.BookInfo;

/**
 * 載入先前儲存的 API 傳回結果的基本實作。<br />
 * A class skeleton to load the previously loaded and cached API responses.
 * @param <C> A context of the task.
 * @param <L> The type of the object for the API identifier(s).
 * @param <Result> The type of the processed API response.
 */
public abstract class CachedApiTask<C extends Context, L extends BookInfo, Result>
															extends DbAsyncTask<C, Void, Void, Result> {

    /** 要發送給 API 的物件 request object for an API access */
    @NonNull
    public final L request;

    /**
     * 建構子。<br />The constructor.
     * @param context A context of the task.
     * @param request The object for the API identifier(s).
     */
    public CachedApiTask(@NonNull C context, @NonNull L request) {
        super(context);
        this.request = request;
    }

    /**
     * Executes on the background thread.
     * @param args Not used in this application.
     * @return Information of the read result if successful, or null.
     */
    @Nullable
    @Override
    public Result doInBackground(Void... args) {
        // Stays null when the context is gone, the database cannot be opened, no record matches,
        // or buildResult fails.
        Result readResult = null;
        String clsName = this.getClass().getSimpleName();
        C ctx = contextRef.get();
        if (ctx == null) {
            Log.e("Dana-E", clsName + ".doInBackground(): context == null");
        } else {
            // openDb runs here on the worker thread, because the helper opens the database file in
            // its constructor.
            openDb();
            if (dbManager == null) {
                Log.e("Dana-E", clsName + ".doInBackground(): mDbMgr == null");
            } else {
                String prefKey = getPrefKey();
                // Only the first matching row is returned; a missing key gives null.
                RegistrationRecord apiResult = dbManager.queryRecord(prefKey);
                if (isDebug()) {
                    Log.d("Dana-D", clsName + ".doInBackground(): prefKey = " + prefKey);
                    Log.d("Dana-D", clsName + ".doInBackground(): apiResult = " + apiResult);
                }
                // The database is closed before buildResult, so implementations of buildResult
                // must not use dbManager.
                closeDb();
                // With no stored record, buildResult is never called and the task yields null.
                if (apiResult != null) {
                    readResult = buildResult(ctx, apiResult);
                }
            }
        }
        return readResult;
    }

    /**
     * 取得存於資料庫之資料的偏好設定鍵，以便取回該記錄。<br />
     * Get the preference key to look up a record for the request in the database.
     * @return The preference key of the record.
     */
    @NonNull
    @WorkerThread
    public abstract String getPrefKey();

    /**
     * 是否為除錯模式，以便輸出除錯訊息。<br />
     * Whether the current mode is debug mode, in order to show the debug messages.
     * @return True if the current mode is debug mode; false for the production mode.
     */
    public abstract boolean isDebug();

    /**
     * Process the registered API result and create a result object.
     * @param ctx    The context of the caching task.
     * @param record The registered API result record.
     * @return The data object built based on the record. Null for any failure on processing.
     */
    @Nullable
    @WorkerThread
    public abstract Result buildResult(@NonNull C ctx, @NonNull RegistrationRecord record);
}
