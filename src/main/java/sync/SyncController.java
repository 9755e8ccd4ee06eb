/*
 * Keeps one book's five synced objects (progress, bookmarks, notes, lines, lights) for one user
 * and moves them between stored preferences and the server on background threads. The constructor
 * installs empty placeholders from the ById factories, reads the last sync timestamp, and starts a
 * DownloadThread when canSync allows; startUpload starts an UploadThread under the same check.
 * Both threads call reloadSyncables to bring in stored state, then handle the five categories in a
 * fixed order. The static uploadQueue, locked on itself at each use, lets a download wait up to
 * about five seconds for an upload of the same item id, so its reload reads what that upload
 * saved.
 */
package sync;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.model.account.AccountInfo;
import app.model3.Book;
import app.sync3.BaseSyncItem;
import app.sync3.BaseSyncList;
import app.util3.AppContext;
import app.library2.LibraryData;
import app.sync.model.AbsPositionSyncData;
import app.sync.model2.SyncEntity;
import app.sync.model3.SyncItem;
import progress.ReadProgressBase;
import app.sync.SyncResponse;
import reader.sync.SyncUtil;
import app.json2.Account;
import app.json2.BookItem;
import app.sync.TimestampWriter;
import app.util4.StringHelper;

/**
 * Each type parameter ties one field below to what its pair of factories returns, P for progress
 * and B, N, L, T for the four lists.
 */
public abstract class SyncController<
        P extends ReadProgressBase,
        B extends BaseSyncList<?, ?>,
        N extends BaseSyncList,
        L extends BaseSyncList,
        T extends BaseSyncList>
{
    @NonNull public final AppContext app;
    @NonNull public final AccountInfo user;
    @NonNull public final Book bookFile;
    /**
     * Last successful download time in seconds; 0 when nothing was stored, which makes
     * prvGetLastUpdateTime pass 0 as the window start.
     */
    @NonNull public final TimestampWriter syncTime;
    /**
     * Replaced wholesale by reloadSyncables from either background thread, so a reference kept
     * from before a reload points at the discarded object.
     */
    @NonNull public P progress;
    @NonNull public B bookmarks;
    @NonNull public N notes;
    @NonNull public L lines;
    @NonNull public T lights;
    /**
     * Read by DownloadThread.run when it ends; when null, nothing is notified.
     */
    @Nullable public SyncCallback callback;
    @NonNull public SyncFlags flags = new SyncFlags();
    /**
     * True only when the constructor started a DownloadThread; stays false when canSync refused.
     */
    public boolean started = false;
    /**
     * Set by reloadSyncables; volatile so an UploadThread sees a reload already done on the
     * download thread and skips a second one.
     */
    private volatile boolean loaded = false;

    // Items of books whose local changes are currently being uploaded
    @NonNull public static final List<UploadItem> uploadQueue = new ArrayList<>();


    public SyncController(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book bookFile,
            @Nullable SyncCallback callback) throws IOException {
        super();
        // The @NonNull annotations are not enforced at run time, so these checks turn a null
        // argument into an IOException before any field is set.
        if (app == null) {
            throw new IOException("AbsSyncCtl(): app == null");
        }
        if (user == null) {
            throw new IOException("AbsSyncCtl(): enjoyUser == null");
        }
        if (bookFile == null) {
            throw new IOException("AbsSyncCtl(): bookFile == null");
        }
        this.app = app;
        this.user = user;
        this.bookFile = bookFile;
        this.syncTime = new TimestampWriter();
        // Key is built from the per-user cache name; DownloadThread.run later updates
        // syncTime.timestamp and calls saveTimestamp with that same cache name.
        String timeKey = SyncUtil.buildSyncKey(
                ((LibraryData.LendFormat) bookFile).composeCacheName(user), "updateTimestamp");
        // A missing key yields 0.
        syncTime.timestamp = app.getPrefs().getLong(timeKey, 0L);


        // Every Book passed in must be a LibraryData.LendFormat, or this cast throws
        // ClassCastException.
        LibraryData.LendFormat bookEntry = (LibraryData.LendFormat) this.bookFile;
        // These are empty objects built from the item id. The stored state replaces them only when
        // reloadSyncables runs, which the download thread does, or an upload that starts before
        // it. If sync is not allowed, they stay empty.
        this.progress = progressById(bookEntry.itemId);
        // These calls run the subclass overrides before the subclass constructor body; the shown
        // subclasses hold no fields, so nothing they read is unset.
        this.bookmarks = bookmarkById(bookEntry.itemId);
        this.notes = noteById(bookEntry.itemId);
        this.lines = lineById(bookEntry.itemId);
        this.lights = lightById(bookEntry.itemId);

        this.callback = callback;
        // callback is assigned before the thread starts because the thread reads it at its end;
        // when sync is not allowed no thread runs and the placeholders stay empty.
        if (app.canSync(app.getNetwork(), user)) {
            this.started = true;
            new DownloadThread(this).start();
        }
    }


    /**
     * Does not wait for the constructor's download; the two threads coordinate only through
     * uploadQueue, which the download checks once before reloading.
     */
    public void startUpload() {
        if (app.canSync(app.getNetwork(), user)) {
            new UploadThread(this).start();
        }
    }


    /**
     * Replaces all five fields with freshly loaded objects, dropping unsaved changes made to the
     * old ones; loaded is written last, so a thread that reads it as true also sees the new
     * fields.
     */
    public void reloadSyncables() {
        progress = newProgress(this.app, this.user, this.bookFile);
        bookmarks = newBookmarks(this.app, this.user, this.bookFile);
        notes = newNotes(this.app, this.user, this.bookFile);
        lines = newLines(this.app, this.user, this.bookFile);
        lights = newLights(this.app, this.user, this.bookFile);
        loaded = true;
    }


    @NonNull
    public abstract P newProgress(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book book);


    @NonNull
    public abstract B newBookmarks(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book book);


    @NonNull
    public abstract N newNotes(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book book);


    @NonNull
    public abstract L newLines(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book book);


    @NonNull
    public abstract T newLights(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book book);


    /**
     * Called once each by the constructor to fill the fields before any stored state is loaded.
     */
    @NonNull public abstract P progressById(int itemsId);
    @NonNull public abstract B bookmarkById(int itemsId);
    @NonNull public abstract N noteById(int itemsId);
    @NonNull public abstract L lineById(int itemsId);
    @NonNull public abstract T lightById(int itemsId);


    /**
     * Pulls server changes for one controller: waits out a running upload of the same item,
     * reloads stored state, fetches each category changed since the last sync time minus one day,
     * and advances the timestamp only if every request returned success. The controller is held
     * weakly, so each step fetches it again and returns when it has been collected.
     */
    public static class DownloadThread extends Thread {
        @NonNull
        public final WeakReference<SyncController<
                ?,
                ?,
                ?,
                ?,
                ?>> ctlRef;

        /**
         * Shared by all five download steps; one failed category keeps the timestamp unchanged for
         * the whole run.
         */
        private boolean failed = false;


        DownloadThread(SyncController ctl) {
            super();
            ctlRef = new WeakReference<>(ctl);
        }


        /**
         * Scans the shared queue under its lock for any entry carrying this book's item id; an
         * exception during the scan is logged and counts as not uploading.
         */
        private boolean prvIsUploading() {
            boolean uploading = false;
            int itemsId = ((LibraryData.LendFormat) ctlRef.get().bookFile).itemId;
            synchronized (SyncController.uploadQueue) {
                try {
                    for (UploadItem item : SyncController.uploadQueue) {
                        if (item != null && item.itemId == itemsId) {
                            uploading = true;
                            break;
                        }
                    }
                }
                catch(Exception e){
                    Log.e("Dev-E", "prvIsUploading(): e = " + e);
                    Log.e("Dev-E", "prvIsUploading(): itemsId = " + itemsId);
                }
            }
            return uploading;
        }


        private void prvWaitForUpload() {
            SyncController ctl =ctlRef.get();
            if (ctl == null) {
                Log.e("Dev-E", "prvWaitForUpload(): ctl == null");
                return;
            }
            int counter = 0;
            // At most 26 checks 200 ms apart (counter 0 through 25), so the wait ends after about
            // 5.2 seconds even if the upload is still registered; an interrupt ends it early.
            while (counter <= 25 && prvIsUploading()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Log.e("Dev-E", "prvWaitForUpload(): e = " + e);
                    break;
                }
                counter += 1;
            }

            // Runs whether or not the wait timed out, so stored state is in place before any
            // download merges into it.
            ctl.reloadSyncables();
        }


        private long prvGetLastUpdateTime() {
            long time = 0;
            SyncController ctl = ctlRef.get();
            if (ctl == null) {
                Log.e("Dev-E", "prvGetLastUpdateTime(): ctl == null");
                return time;
            }

            // 60 * 60 * 24 is one day in seconds: a stored 100000 gives 13600, and anything below
            // 86400, including the default 0, clamps to 0.
            time = ctl.syncTime.timestamp - (60 * 60 * 24);
            if (time < 0) {
                time = 0;
            }

            return time;
        }


        private void prvDownloadProg(long lastTime) {
            SyncController ctl = ctlRef.get();
            if (ctl == null) {
                Log.e("Dev-E", "prvDownloadProg(): ctl == null");
                return;
            }

            // Each category request passes the item id, the window start and a category code;
            // UploadThread passes the same codes to callSyncApi and callDeleteApi.
            Account result = SyncUtil.callSelectApi(
                    ctl.app, ctl.user, ((LibraryData.LendFormat) ctl.bookFile).itemId, lastTime, "s");
            // A null or unsuccessful reply marks the run failed before the two cases are handled
            // separately below.
            if (result == null || !result.isSuccess()) failed = true;
            if (result == null) {
                return;
            }
            if (!result.isSuccess()) {
                Log.d("Dev-E", "prvDownloadProg(): !result.isSuccess()");
                Log.d("Dev-E", "prvDownloadProg(): result.getMsg() = " + result.message);
                return;
            }

            try {
                // Merges into the progress loaded by reloadSyncables; a conversion error is only
                // logged and does not set failed, so the timestamp can still advance.
                ctl.progress.fromSelSyncResult(result);
            }
            catch (AbsCloudData.ConvertSyncSelResultException e) {
                Log.e("Dev-E", "prvDownloadProg(): e = " + e);
            }
        }


        private void prvDownloadBookmark(long lastTime) {
            SyncController ctl = ctlRef.get();
            if (ctl == null) {
                return;
            }
            Account result = SyncUtil.callSelectApi(
                    ctl.app, ctl.user, ((LibraryData.LendFormat) ctl.bookFile).itemId, lastTime, "b");
            if (result == null || !result.isSuccess()) failed = true;
            if (result == null) {
                return;
            }
            if (!result.isSuccess()) {
                Log.d("Dev-E", "prvDownloadBookmark(): !result.isSuccess()");
                Log.d("Dev-E", "prvDownloadBookmark(): result.getMsg() = " + result.message);
                return;
            }
            // Merges the reply into the list that reloadSyncables loaded.
            ctl.bookmarks.updateFromCloud(result);
        }


        private void prvDownloadNote(long lastTime) {
            SyncController ctl = ctlRef.get();
            if (ctl == null) {
                return;
            }
            Account result = SyncUtil.callSelectApi(
                    ctl.app, ctl.user, ((LibraryData.LendFormat) ctl.bookFile).itemId, lastTime, "n");
            if (result == null || !result.isSuccess()) failed = true;
            if (result == null) {
                return;
            }
            if (!result.isSuccess()) {
                Log.d("Dev-E", "prvDownloadNote(): !result.isSuccess()");
                Log.d("Dev-E", "prvDownloadNote(): result.getMsg() = " + result.message);
                return;
            }
            ctl.notes.updateFromCloud(result);
        }


        private void prvDownloadLine(long lastTime) {
            SyncController ctl = ctlRef.get();
            // A LimitedSyncController returns before any request, so its lines are never fetched
            // and cannot set failed.
            if (ctl == null || ctl instanceof LimitedSyncController) {
                return;
            }
            Account result = SyncUtil.callSelectApi(
                    ctl.app, ctl.user, ((LibraryData.LendFormat) ctl.bookFile).itemId, lastTime, "l");
            if (result == null || !result.isSuccess()) failed = true;
            if (result == null) {
                return;
            }
            if (!result.isSuccess()) {
                Log.d("Dev-E", "prvDownloadLine(): !result.isSuccess()");
                Log.d("Dev-E", "prvDownloadLine(): result.getMsg() = " + result.message);
                return;
            }
            ctl.lines.updateFromCloud(result);
        }


        private void prvDownloadLight(long lastTime) {
            SyncController ctl = ctlRef.get();
            // Same early return as prvDownloadLine for a LimitedSyncController.
            if (ctl == null || ctl instanceof LimitedSyncController) {
                return;
            }
            Account result = SyncUtil.callSelectApi(
                    ctl.app, ctl.user, ((LibraryData.LendFormat) ctl.bookFile).itemId, lastTime, "p");
            if (result == null || !result.isSuccess()) failed = true;
            if (result == null) {
                return;
            }
            if (!result.isSuccess()) {
                Log.d("Dev-E", "prvDownloadLight(): !result.isSuccess()");
                Log.d("Dev-E", "prvDownloadLight(): result.getMsg() = " + result.message);
                return;
            }
            ctl.lights.updateFromCloud(result);
        }


        @Override
        public void run() {
            // Waiting and reloading come first so every merge below works on stored state rather
            // than the constructor's empty placeholders.
            prvWaitForUpload();

            // The time is taken before the requests, so server changes made while they run fall
            // after it and are inside the next window.
            Date dt = new Date();
            long lastTime = prvGetLastUpdateTime();
            prvDownloadProg(lastTime);
            prvDownloadBookmark(lastTime);
            prvDownloadNote(lastTime);
            prvDownloadLine(lastTime);
            prvDownloadLight(lastTime);

            SyncController ctl = ctlRef.get();
            if (ctl == null) {
                Log.e("Dev-E", "PrvDownloadThread.run(): ctl == null");
                return;
            }

            // Stored in seconds, matching the 86400-second overlap in prvGetLastUpdateTime.
            // Not advanced when a download failed, so the next window still covers it.
            if (!failed) {
                ctl.syncTime.timestamp = dt.getTime() / 1000;
                ctl.syncTime.saveTimestamp(ctl.app,
                        ((LibraryData.LendFormat) ctl.bookFile).composeCacheName(ctl.user));
            }
            // Called after success and after failure, but not when the controller was collected.
            if (ctl.callback != null)
                ctl.callback.onFinished();
        }
    }


    public static class SyncFlags {
        public boolean complete = false;
        public boolean pending = false;
    }


    public interface SyncCallback {

        void onFinished();

    }


    /**
     * One queue entry per running upload; the same item id can appear more than once when uploads
     * overlap, and each unregister removes one.
     */
    public static class UploadItem {

        public int itemId;


        UploadItem(int itemId) {
            super();
            this.itemId = itemId;
        }


        @Override
        @NonNull
        public String toString() {
            return StringHelper.arrayToString(itemId);
        }

    }


    /**
     * Pushes local state for one controller: registers the item id in uploadQueue, loads stored
     * state if no reload has happened yet, sends progress and then each list, and unregisters.
     */
    public static class UploadThread extends Thread {

        @NonNull
        public final WeakReference<SyncController<?,?,?,?,?>> ctlRef;


        public UploadThread(@NonNull SyncController<?,?,?,?,?> ctl) {
            super();
            ctlRef = new WeakReference<>(ctl);
        }


        /**
         * Adds without checking for an existing entry, so overlapping uploads of one book each
         * hold their own entry.
         */
        private void prvRegUpload(SyncController ctl) {
            int itemsId = ((LibraryData.LendFormat) ctl.bookFile).itemId;
            synchronized (SyncController.uploadQueue) {
                try {
                    UploadItem item = new UploadItem(itemsId);
                    SyncController.uploadQueue.add(item);
                } catch (Exception e) {
                    Log.e("Dev-E", "prvRegUpload(): e = " + e);
                    Log.e("Dev-E", "prvRegUpload(): itemsId = " + itemsId);
                }
            }
        }


        private void prvUploadProg(@NonNull SyncController ctl) {
            // Progress is sent whole; only on success is the returned sId stored and the progress
            // saved, so a failed call leaves stored progress as it was.
            BookItem result = SyncUtil.callSyncApi(ctl.app, ctl.user, ctl.progress, "s");
            if (result != null && result.isSuccess()) {
                ctl.progress.syncId = result.sId;
                ctl.progress.saveToPref(ctl.app,
                        ((LibraryData.LendFormat) ctl.bookFile).composeCacheName(ctl.user));
            }
            else {
                String caller = UploadThread.class.getSimpleName();
                Log.e("Dev-E", caller + ".prvUploadProg(): result = " + result);
            }
        }


        private void prvUploadBookmark(@NonNull SyncController ctl) {
            String caller = UploadThread.class.getSimpleName();
            BaseSyncList list = ctl.bookmarks;
            // Items of the wrong class are logged and skipped; disabled items go to the delete
            // call and the rest to the sync call, where a success records the returned sId on the
            // item.
            for (Object obj: list.getItemsToUpload()) {
                if (!(obj instanceof BaseSyncItem)) {
                    Log.e("Dev-E", caller + ".prvUploadBookmark(): !(obj instanceof AbsSyncBookmark)");
                    continue;
                }
                BaseSyncItem bookmark = (BaseSyncItem) obj;
                if (bookmark.mDisabled) {
                    SyncResponse result =
                            SyncUtil.callDeleteApi(ctl.app, ctl.user, bookmark, "b");
                    if (result == null || !result.isSuccess()) {
                        Log.e("Dev-E", caller + ".prvUploadBookmark(): result1 = " + result);
                    }
                }
                else {
                    BookItem result = SyncUtil.callSyncApi(ctl.app, ctl.user, bookmark, "b");
                    if (result == null || !result.isSuccess()) {
                        Log.e("Dev-E", caller + ".prvUploadBookmark(): result2 = " + result);
                    }
                    else
                        bookmark.syncId = result.sId;
                }
            }
            // Saved after the loop whatever the outcomes, so sIds from successful calls persist
            // while failed items keep their previous sId for the next upload.
            ctl.bookmarks.saveToPref(ctl.app,
                    ((LibraryData.LendFormat) ctl.bookFile).composeCacheName(ctl.user));
        }


        private void prvUploadNote(@NonNull SyncController ctl) {
            SyncItem itemToUpload;

            String caller = UploadThread.class.getSimpleName();
            BaseSyncList list = ctl.notes;
            // Same delete-or-sync routine as prvUploadBookmark, accepting only SyncItem entries
            // and using its own category code.
            for (Object obj: list.getItemsToUpload()) {
                if (!(obj instanceof SyncItem)) {
                    Log.e("Dev-E", caller + ".prvUploadNote(): !(obj instanceof AbsSyncNote)");
                    continue;
                }
                itemToUpload = (SyncItem) obj;
                if (itemToUpload.mDisabled) {
                    SyncResponse result =
                            SyncUtil.callDeleteApi(ctl.app, ctl.user, itemToUpload, "n");
                    if (result == null || !result.isSuccess()) {
                        Log.e("Dev-E", caller + ".prvUploadNote(): result1 = " + result);
                    }
                }
                else {
                    BookItem result = SyncUtil.callSyncApi(ctl.app, ctl.user, itemToUpload, "n");
                    if (result == null || !result.isSuccess()) {
                        Log.e("Dev-E", caller + ".prvUploadNote(): result2 = " + result);
                    }
                    else
                        itemToUpload.syncId = result.sId;
                }
            }
            ctl.notes.saveToPref(ctl.app,
                    ((LibraryData.LendFormat) ctl.bookFile).composeCacheName(ctl.user));
        }


        private void prvUploadLine(@NonNull SyncController ctl) {
            String caller = UploadThread.class.getSimpleName();
            BaseSyncList list = ctl.lines;
            // Same routine for lines, accepting only SyncEntity entries.
            for (Object obj: list.getItemsToUpload()) {
                if (!(obj instanceof SyncEntity)) {
                    Log.e("Dev-E", caller + ".prvUploadLine(): !(obj instanceof AbsSyncLine)");
                    continue;
                }
                SyncEntity line = (SyncEntity) obj;
                if (line.mDisabled) {
                    SyncResponse result =
                            SyncUtil.callDeleteApi(ctl.app, ctl.user, line, "l");
                    if (result == null || !result.isSuccess()) {
                        Log.e("Dev-E", caller + ".prvUploadLine(): result1 = " + result);
                    }
                }
                else {
                    BookItem result = SyncUtil.callSyncApi(ctl.app, ctl.user, line, "l");
                    if (result == null || !result.isSuccess()) {
                        Log.e("Dev-E", caller + ".prvUploadLine(): result2 = " + result);
                    }
                    else
                        line.syncId = result.sId;
                }
            }
            ctl.lines.saveToPref(ctl.app,
                    ((LibraryData.LendFormat) ctl.bookFile).composeCacheName(ctl.user));
        }


        private void prvUploadLight(@NonNull SyncController ctl) {
            String caller = UploadThread.class.getSimpleName();
            BaseSyncList list = ctl.lights;
            // Same routine for lights, accepting only AbsPositionSyncData entries.
            for (Object obj: list.getItemsToUpload()) {
                if (!(obj instanceof AbsPositionSyncData)) {
                    Log.e("Dev-E", caller + ".prvUploadLight(): !(obj instanceof AbsSyncLight)");
                    continue;
                }
                AbsPositionSyncData light = (AbsPositionSyncData) obj;
                if (light.mDisabled) {
                    SyncResponse result = SyncUtil.callDeleteApi(ctl.app, ctl.user, light, "p");
                    if (result == null || !result.isSuccess()) {
                        Log.e("Dev-E", caller + ".prvUploadLight(): result1 = " + result);
                    }
                }
                else {
                    BookItem result = SyncUtil.callSyncApi(ctl.app, ctl.user, light, "p");
                    if (result == null || !result.isSuccess()) {
                        Log.e("Dev-E", caller + ".prvUploadLight(): result2 = " + result);
                    }
                    else
                        light.syncId = result.sId;
                }
            }
            ctl.lights.saveToPref(ctl.app,
                    ((LibraryData.LendFormat) ctl.bookFile).composeCacheName(ctl.user));
        }


        private void prvUnregUpload(SyncController ctl) {
            int itemsId = ((LibraryData.LendFormat) ctl.bookFile).itemId;
            synchronized (SyncController.uploadQueue) {
                try {
                    for (UploadItem item : SyncController.uploadQueue) {
                        if (item != null && item.itemId == itemsId) {
                            // The break right after remove matters: continuing a for-each over an
                            // ArrayList after removing from it throws
                            // ConcurrentModificationException; only the first matching entry goes.
                            SyncController.uploadQueue.remove(item);
                            break;
                        }
                    }
                }
                catch(Exception e){
                    Log.e("Dev-E", "prvUnregUpload(): e = " + e);
                    Log.e("Dev-E", "prvUnregUpload(): itemsId = " + itemsId);
                }
            }
        }


        @Override
        public void run() {
            SyncController ctl = ctlRef.get();
            if (ctl == null) {
                Log.e("Dev-E", "PrvUploadThread.run(): ctl == null");
                return;
            }

            prvRegUpload(ctl);
            // Skips the reload when a download already did one, so changes made since then are not
            // replaced by the stored copy; on a fresh controller this replaces the empty
            // placeholders before anything is sent.
            if (!ctl.loaded) {
                ctl.reloadSyncables();
            }
            prvUploadProg(ctl);
            prvUploadBookmark(ctl);
            prvUploadNote(ctl);
            prvUploadLine(ctl);
            prvUploadLight(ctl);

            // Unregistering last means a waiting download keeps waiting until every save above has
            // run.
            prvUnregUpload(ctl);
        }

    }
}
