/*
 * Counterpart of FullSyncController for LibraryData.LendFormat books, with different classes per
 * category. Progress is a PageProgress, bookmarks a PageSyncList and notes a PageNoteList, each
 * loaded from stored preferences under the per-user cache name and rebuilt empty when loading
 * returns false. Lines and lights are a SyncLinePdfList and a LightPdfSyncList that are never
 * loaded from preferences here, and SyncController's DownloadThread returns before requesting
 * either category when the controller is a LimitedSyncController.
 */
package sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import app.model.account.AccountInfo;
import app.model3.Book;
import app.sync3.BaseSyncList;
import app.sync3.PageSyncList;
import app.util3.AppContext;
import app.library2.LibraryData;
import app.sync.model.LightPdfSyncList;
import app.sync.model2.SyncLinePdfList;
import app.sync.model3.PageNoteList;
import progress.PageProgress;
import progress.ReadProgressBase;

public class LimitedSyncController extends SyncController
{
    public LimitedSyncController(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book bookFile,
            @Nullable SyncCallback callback) throws IOException {
        super(app, user, bookFile, callback);
    }


    @NonNull
    @Override
    public ReadProgressBase newProgress(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book book) {
        LibraryData.LendFormat bookItem = (LibraryData.LendFormat) book;
        PageProgress result = new PageProgress(bookItem.itemId, null);
        // On false the object is rebuilt empty, the same as what progressById returns for this
        // item id.
        if (!result.loadFromPref(app, bookItem.composeCacheName(user))) {
            result = new PageProgress(bookItem.itemId, null);
        }
        return result;
    }


    @NonNull
    @Override
    public BaseSyncList newBookmarks(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book book) {
        LibraryData.LendFormat bookItem = (LibraryData.LendFormat) book;
        PageSyncList result = new PageSyncList(bookItem.itemId);
        if (!result.loadFromPref(app, bookItem.composeCacheName(user))) {
            result = new PageSyncList(bookItem.itemId);
        }
        return result;
    }


    @NonNull
    @Override
    public BaseSyncList newNotes(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book book) {
        LibraryData.LendFormat bookItem = (LibraryData.LendFormat) book;
        PageNoteList result = new PageNoteList(bookItem.itemId);
        if (!result.loadFromPref(app, bookItem.composeCacheName(user))) {
            result = new PageNoteList(bookItem.itemId);
        }
        return result;
    }


    @NonNull
    @Override
    public BaseSyncList newLines(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book book) {
        // No loadFromPref call, unlike newNotes: each reloadSyncables hands back a new empty list
        // and discards whatever the previous lines object held.
        return new SyncLinePdfList(((LibraryData.LendFormat) book).itemId);
    }


    @NonNull
    @Override
    public BaseSyncList newLights(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book book) {
        // Same as newLines: a new LightPdfSyncList with nothing loaded, and prvDownloadLight never
        // fills it for this class.
        return new LightPdfSyncList(((LibraryData.LendFormat) book).itemId);
    }


    /**
     * Placeholders for the constructor; each uses the same class as the matching newX method, so a
     * reload swaps contents but never the class held by a field.
     */
    @NonNull
    @Override
    public ReadProgressBase progressById(int itemsId) {
        return new PageProgress(itemsId, null);
    }


    @NonNull
    @Override
    public BaseSyncList bookmarkById(int itemsId) {
        return new PageSyncList(itemsId);
    }


    @NonNull
    @Override
    public BaseSyncList noteById(int itemsId) {
        return new PageNoteList(itemsId);
    }


    @NonNull
    @Override
    public BaseSyncList lineById(int itemsId) {
        return new SyncLinePdfList(itemsId);
    }


    @NonNull
    @Override
    public BaseSyncList lightById(int itemsId) {
        return new LightPdfSyncList(itemsId);
    }
}
