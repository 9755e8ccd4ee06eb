/*
 * Uploads locally saved reading stats to a remote endpoint one row at a time, and deletes each row
 * once the server accepts it. postPendingRecords is called on the main thread and starts a
 * PostReadStatTask only when the network is available and no upload is already running. The
 * posting flag records that an upload is running and is cleared in the task's onPostExecute. The
 * task repeatedly reads the readStat table ordered by _id, posts the first row as JSON, and
 * deletes it when the response body carries httpStatus 200. Any failure stops the loop and leaves
 * the remaining rows for a later call.
 */
package app.readstat;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ContextUtils;
import app.common.LogUtils;
import app.dim.DimList;
import app.ui2.HttpPoster;
import app.util2.LogUtil;
import reading.store.ApiResultDao;
import reading.store.DbAsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadStatPoster {

    @NonNull public final Context context;
    /**
     * True from the moment a task is started until that task's onPostExecute clears it; checked on
     * the main thread so one poster runs one upload task at a time.
     */
    public boolean posting = false;


    public ReadStatPoster(@NonNull Context context) {
        this.context = context;
    }

    @MainThread
    public void postPendingRecords() {
        final boolean hasNetwork = ContextUtils.isNetworkAvailable(context);
        // Without a network nothing is started and posting stays unchanged, so a later call can
        // try again.
        if (!hasNetwork) {
            return;
        }

        if (posting)
            return;

        posting = true;
        new PostReadStatTask(this).runOnExecutor(null);
    }

    public static class PostReadStatTask extends DbAsyncTask<Context, Void, Void, Void> {
        /**
         * Weak so the running task does not keep the poster alive; if the poster is gone by
         * onPostExecute, only an error is logged.
         */
        @NonNull public final WeakReference<ReadStatPoster> posterRef;
        @NonNull public final String postUrl;

        public PostReadStatTask(ReadStatPoster poster) {
            super(poster.context);

            posterRef = new WeakReference<>(poster);
            postUrl = "https://reading.example/libnew/getReadingRecord.do";
        }

        @Override
        protected Void doInBackground(Void... params) {
            openDb();

            // 逐筆處理
            while (true) {
                // Each pass re-reads the table, so a row deleted by the previous pass no longer
                // appears and the next oldest row comes first.
                DimList readStatList = prvGetReadStatList();
                if (readStatList == null) {
                    Log.e("Dana-E", "PrvReadStatPosterAsyncTask.doInBackground(): readStatList == null");
                    break;
                }

                // An empty table is the normal end of the loop.
                if (readStatList.size() == 0) {
                    break;
                }
                else {
                    ReadStat readStat = (ReadStat)readStatList.get(0);
                    if (readStat == null) {
                        Log.e("Dana-E", "PrvReadStatPosterAsyncTask.doInBackground(): readStat == null");
                        break;
                    }
                    else {
                        // A false result means the row was not deleted, so breaking stops the loop
                        // instead of fetching the same first row again.
                        boolean procRes = prvProcOneRec(readStat);
                        if (!procRes) {
                            Log.e("Dana-E", "PrvReadStatPosterAsyncTask.doInBackground(): !prvProcOneRec(readStat)");
                            break;
                        }
                    }
                }
            }

            // closeDb runs after every exit from the loop, including the error breaks.
            closeDb();

            return null;
        }

        @Nullable
        private DimList prvGetReadStatList() {
            DimList readStatList;

            if (dbManager == null) {
                Log.e("Dana-E", "prvGetReadStatList(): mDbMgr == null");
                readStatList = null;
            }
            else {
                String[] columns = ApiResultDao.readStatColumns;
                readStatList = new DimList(1, null);

                // Ordering by _id makes the first element the oldest inserted row.
                Cursor cursor = dbManager.helper.database.query("readStat", columns, null, null, null, null, "_id");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Column 0 holds the row id and is read separately; the pre-increment
                            // makes the first read use column 1, so topLevelId to uId come from
                            // columns 1-5, readingPage from 6, startTime from 7 and endTime from
                            // 8, matching the order expected in ApiResultDao.readStatColumns.
                            int col = 0;
                            String topLevelId = cursor.getString(++col);
                            String itemsId = cursor.getString(++col);
                            String sort = cursor.getString(++col);
                            String userId = cursor.getString(++col);
                            String uId = cursor.getString(++col);
                            ReadStat readStat = new ReadStat(topLevelId, itemsId, sort, userId, uId);
                            readStat.id = cursor.getLong(0);
                            readStat.readingPage = cursor.getInt(++col);
                            readStat.startTime = cursor.getLong(++col);
                            readStat.endTime = cursor.getLong(++col);

                            readStatList.add(readStat);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }

            return readStatList;
        }

        /**
         * Returns true only when the post succeeded, the body parsed with httpStatus 200, and the
         * matching readStat row was deleted; every other path returns false.
         */
        private boolean prvProcOneRec(@NonNull ReadStat readStat) {
            boolean isSuccess = false;

            if (dbManager == null) {
                Log.e("Dana-E", "prvProcOneRec(): mDbMgr == null");
            }
            else {
                String params = null;
                try {
                    JSONObject jsonData = new JSONObject();
                    // The key spellings here, such as toplevelId and u_id, are what gets sent,
                    // even where they differ from the field and column names.
                    jsonData.put("toplevelId", readStat.topLevelId);
                    jsonData.put("itemsId", readStat.itemsId);
                    jsonData.put("sort", readStat.sort);
                    jsonData.put("userId", readStat.userId);
                    jsonData.put("u_id", readStat.uId);
                    jsonData.put("readingPage", readStat.readingPage);
                    // The times are sent as strings, while readingPage is sent as a number.
                    jsonData.put("startTime", String.valueOf(readStat.startTime));
                    jsonData.put("endTime", String.valueOf(readStat.endTime));

                    params = jsonData.toString();
                }
                catch (JSONException e) {
                    Log.e("Dana-E", "prvProcOneRec(): e = " + e);
                }

                if (params != null) {
                    // A null return counts as failure; an empty body leaves httpPostResult null
                    // and also fails.
                    String cont = new HttpPoster().post(postUrl, null, params);
                    if (cont == null)
                        Log.e("Dana-E", "prvProcOneRec(): cont == null");
                    else {
                        HttpPostResult httpPostResult = null;
                        if (!cont.isEmpty()) {
                            try {
                                httpPostResult = new HttpPostResult();
                                JSONObject jsonResult = new JSONObject(cont);
                                // getInt and getString throw JSONException when a key is missing,
                                // and the catch then resets the result to null.
                                httpPostResult.httpStatus = jsonResult.getInt("httpStatus");
                                httpPostResult.message = jsonResult.getString("message");
                            }
                            catch (JSONException e) {
                                Log.e("Dana-E", "JsonDataHttpPostResult.fromJsonCont(): e = " + e);
                                httpPostResult = null;
                            }
                        }

                        if (httpPostResult == null)
                            Log.e("Dana-E", "prvProcOneRec(): httpPostResult == null");
                        else if (httpPostResult.httpStatus != 200) {
                            LogUtils.logMessage(LogUtil.logAndAppend("Dana-E", "prvProcOneRec(): !httpPostResult.isSuccess()", "prvProcOneRec(): httpPostResult.getMessage() = "), httpPostResult.message, "", "Dana-E");
                        } else {
                            StringBuffer msgBuf = new StringBuffer();
                            // Deletes by the row id read in prvGetReadStatList; zero affected rows
                            // counts as failure even though the server accepted the record.
                            if (dbManager.helper.database.delete("readStat", "_id = '" + readStat.id + "'", null) <= 0) {
                                msgBuf.append("deleteReadStatEqualId(): delete readStat fail.");
                                isSuccess = false;
                            } else {
                                isSuccess = true;
                            }

                            if (!isSuccess) {
                                Log.e("Dana-E", "prvProcOneRec(): !mDbMgr.delReadStatEqualId()");
                                Log.e("Dana-E", "prvProcOneRec(): msg = " + msgBuf);
                            }
                        }
                    }
                }
            }

            return isSuccess;
        }

        @Override
        public void onPostExecute(Void v) {
            ReadStatPoster readStatPoster = posterRef.get();

            // Clearing the flag lets the next postPendingRecords call start a new task.
            if (readStatPoster != null)
                readStatPoster.posting = false;
            else
                Log.e("Dana-E", "PrvReadStatPosterAsyncTask.onPostExecute(): readStatPoster == null");

            super.onPostExecute(v);
        }
    }


}
