/*
 * Tracks one reading session of a book: how many pages were counted and its start and end times.
 * Callers invoke updateReadTime on page changes and reportStats when the session ends.
 * updateReadTime counts a page only when it is asked to and at least three seconds have passed
 * since the previous call. When at least one page was counted, reportStats stamps endTime and
 * sends analytics events. For one app type it also queues SaveReadStatTask, which inserts the stat
 * into the readStat table on a background executor and then asks the app's ReadStatPoster to
 * upload pending rows.
 */
package app.readstat;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.catalog.AnalyticsTracker;
import static app.analytics.AnalyticsTracker.sendEventWithValue;
import base.BaseActivity;
import app.model.BookInfo;
import app.library2.LibraryData;
import app.model3.Book;
import app.util3.AppContext;
import app.util3.UrlTemplates;
import app.util4.StringHelper;
import reading.store.DbAsyncTask;

/**
 * 閱讀統計
 */
public class ReadStat {
    /**
     * Row id in the readStat table; it stays -1 until SaveReadStatTask's insert succeeds, and it
     * is set from column 0 when rows are read back for upload.
     */
    public long id = -1L;
    @NonNull
    public final String topLevelId;
    @NonNull
    public final String itemsId;
    @NonNull
    public final String sort;
    @NonNull
    public final String userId;
    @NonNull
    public final String uId;
    /**
     * Number of pages counted by updateReadTime; reportStats does nothing while it is zero.
     */
    public int readingPage = 0;
    /**
     * reportStats subtracts this from endTime, which it stores in epoch seconds, so the difference
     * is in seconds only if this value is also in seconds.
     */
    public long startTime = -1L;
    public long endTime = -1L;
    /**
     * Time of the previous updateReadTime call, whether or not that call counted a page; it is
     * null before the first call.
     */
    public Date lastTime;


    public ReadStat(@NonNull String topLevelId, @NonNull String itemsId, @NonNull String sort, @NonNull String userId, @NonNull String uId) {
        this.topLevelId = topLevelId;
        this.itemsId = itemsId;
        this.sort = sort;
        this.userId = userId;
        this.uId = uId;
    }

    /**
     * 距上一個時間超過 3 秒, 才算翻頁
     */
    public void updateReadTime(boolean shouldCountPage) {
        Date curTime = new Date();

        if (shouldCountPage) {  // 表示會需要作時間計算的情況
            long intervalSec = 3L; // 當 lastTime == null 直接視同超過 3 秒
            if (lastTime != null) {
                // toSeconds truncates, so 2,999 ms gives 2 and no page is counted; a previous call
                // at 10:00:00 and this one at 10:00:04 gives 4 and adds a page.
                intervalSec = TimeUnit.MILLISECONDS.toSeconds(curTime.getTime() - lastTime.getTime());
            }

            if (intervalSec >= 3L)
                readingPage++;
        }

        // Updated on every call, so a call with shouldCountPage false still restarts the
        // three-second window.
        lastTime = curTime;
    }


    public void reportStats(@NonNull AppContext app, @NonNull ReadStatInfo sourceData, @NonNull AnalyticsTracker tracker, @NonNull BookInfo bookInfo, @NonNull Book book) {
        // Sessions with no counted page are neither saved nor reported.
        if ((readingPage > 0)) {
            // 結束點
            Date endTimeDate = new Date();
            // Epoch milliseconds divided by 1000 gives whole seconds.
            endTime = endTimeDate.getTime() / 1000L;

            // The stat is stored for upload only for app type APP_TYPE_2B. The analytics events
            // below are sent regardless.
            if (app.getAppType() == AppContext.APP_TYPE_2B)
                new SaveReadStatTask(app, this).runOnExecutor(null);

            long secs = endTime- startTime;

            final String eventType = "read";
            Bundle bundle = new Bundle();
            // The cast requires the passed Book to be a LibraryData.LendFormat; any other Book
            // throws ClassCastException here.
            LibraryData.LendFormat lendFormat = (LibraryData.LendFormat)book;

            String valContentType;
            String formatType = lendFormat.formatType;
            // UDF is reported as PDF, EPUB_MOBILE as EPUB, and every other format type as the
            // fixed default string.
            valContentType = switch (formatType) {
                case "UDF" -> "PDF";
                case "EPUB_MOBILE" -> "EPUB";
                default -> "????????";
            };
            bundle.putString("content_type", valContentType);

            // 把 "[libName]/[sortName]/[bookName]" 格式計算出來
            String fmtFbName = "[libName]/[sortName]/[bookName]";
            LibraryData.LendBook lb = lendFormat.lendBook;
            String sortName = lb.sort;
            String bookName = lb.title;
            // buildTemplate receives the template, bookInfo and the lent book's sort; the
            // [bookName] placeholder is filled in afterwards from the lent book's title.
            String processedFmt = UrlTemplates.buildTemplate(fmtFbName, bookInfo, sortName);
            String newItem = processedFmt.replace("[bookName]", bookName);

            bundle.putString("item_name", newItem);
            bundle.putLong("time", secs);
            bundle.putLong("page", readingPage);

            // Sends one read event carrying the content type, item name, seconds and page count.
            BaseActivity.logEvent(tracker.settings, tracker.firebase, eventType, bundle);

            // Two more valued events, page count and reading seconds, labelled with the source's
            // subtitle and title.
            sendEventWithValue(app, sourceData.getSubtitle(), "閱讀", "閱讀頁數", sourceData.getTitle(), readingPage);
            sendEventWithValue(app, sourceData.getSubtitle(), "閱讀", "閱讀時間", sourceData.getTitle(), secs);
        }
    }

    @Override
    @NonNull
    public String toString() {
        return StringHelper.arrayToString(id, topLevelId, itemsId, sort, userId, uId, readingPage, startTime, endTime, lastTime);
    }

    /**
     * Supplies the title and subtitle used as labels in the two valued analytics events of
     * reportStats.
     */
    @Deprecated
    public interface ReadStatInfo {
        String getTitle();
        String getSubtitle();
    }

    /**
     * Background insert of one ReadStat into the readStat table; the stat object is shared so the
     * new row id can be written back into it.
     */
    public static class SaveReadStatTask extends DbAsyncTask<AppContext, Void, Void, Void> {
        @NonNull public final ReadStat stat;

        public SaveReadStatTask(AppContext app, @NonNull ReadStat readStat) {
            super(app);
            stat = readStat;
        }

        @Override
        protected Void doInBackground(Void... params) {
            openDb();

            if (dbManager == null)
                Log.e("Dana-E", "PrvReadStatAsyncTask.doInBackground(): mDbMgr == null");
            else {
                StringBuffer msgBuf = new StringBuffer();
                ContentValues values = new ContentValues();
                values.put("topLevelId", stat.topLevelId);
                values.put("itemsId", stat.itemsId);
                values.put("sort", stat.sort);
                values.put("userId", stat.userId);
                values.put("u_id", stat.uId);
                values.put("readingPage", stat.readingPage);
                values.put("startTime", stat.startTime);
                values.put("endTime", stat.endTime);
                // SQLiteDatabase.insert returns -1 on failure, so a negative value means no row
                // was written and stat.id keeps its old value.
                long insert = dbManager.helper.database.insert("readStat", null, values);
                boolean procRes;
                if (insert < 0L) {
                    msgBuf.append("saveReadStat(): Insert Fail. id = ");
                    msgBuf.append(insert);
                    procRes = false;
                } else {
                    stat.id = insert;
                    procRes = true;
                }
                if (!procRes) {
                    Log.e("Dana-E", "PrvReadStatAsyncTask.doInBackground(): !mDbMgr.saveReadStat()");
                    Log.e("Dana-E", "PrvReadStatAsyncTask.doInBackground(): msg = "+msgBuf);
                }

                // closeDb runs only on this branch, after the insert attempt.
                closeDb();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);

            // If the app can no longer be obtained from contextRef, no upload is started.
            AppContext app = contextRef.get();
            if (app == null)
                Log.e("Dana-E", "onPostExecute(): app == null");
            else {
                // After saving, the upload of all pending rows starts for app type APP_TYPE_2B.
                // The poster is created on first use and kept on the app.
                if (app.getAppType() == AppContext.APP_TYPE_2B) {
                    if (app.readStatPoster == null)
                        app.readStatPoster = new ReadStatPoster(app);
                    app.readStatPoster.postPendingRecords();
                }
            }
        }
    }


}
