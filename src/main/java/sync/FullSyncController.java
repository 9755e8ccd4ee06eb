/*
 * Supplies the progress, bookmarks, notes, lines and lights objects that SyncController keeps for
 * one book, which must be a LibraryData.LendFormat: a LocationProgress, an AnchorSyncList, an
 * EpubNoteList, a SyncPageList and a PageSyncList. The SyncController constructor calls the ById
 * factories to get empty placeholders keyed by the item id. reloadSyncables later calls the newX
 * factories to replace them with stored state. Every newX method builds an object, tries
 * loadFromPref under the book's per-user cache name, and builds a new empty one when that load
 * returns false.
 */
package sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import app.model.account.AccountInfo;
import app.model3.Book;
import app.sync3.AnchorSyncList;
import app.sync3.BaseSyncList;
import app.util3.AppContext;
import app.library2.LibraryData;
import app.sync.model.PageSyncList;
import app.sync.model2.SyncPageList;
import app.sync.model3.EpubNoteList;
import progress.LocationProgress;
import progress.ReadProgressBase;

public class FullSyncController extends SyncController
{
    public FullSyncController(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book bookFile,
            @Nullable SyncCallback callback) throws IOException {
        // Passes straight through to SyncController, whose constructor calls the ById factories
        // below and may start a DownloadThread that calls the newX ones; this class declares no
        // fields, so those overrides read nothing that is still unset when they run before this
        // constructor's body.
        super(app, user, bookFile, callback);
    }


    @NonNull
    @Override
    public ReadProgressBase newProgress(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book book) {
        // The book must be a LibraryData.LendFormat.
        LibraryData.LendFormat bookItem = (LibraryData.LendFormat) book;
        LocationProgress result = new LocationProgress(bookItem.itemId, null);
        // The cache name comes from composeCacheName(user), so each user keeps a separate stored
        // copy for the same item id; a false return throws this object away and builds a new empty
        // one, so the caller gets either the stored state or an empty object.
        if (!result.loadFromPref(app, bookItem.composeCacheName(user))) {
            result = new LocationProgress(bookItem.itemId, null);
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
        AnchorSyncList result = new AnchorSyncList(bookItem.itemId);
        if (!result.loadFromPref(app, bookItem.composeCacheName(user))) {
            result = new AnchorSyncList(bookItem.itemId);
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
        EpubNoteList result = new EpubNoteList(bookItem.itemId);
        if (!result.loadFromPref(app, bookItem.composeCacheName(user))) {
            result = new EpubNoteList(bookItem.itemId);
        }
        return result;
    }


    @NonNull
    @Override
    public BaseSyncList newLines(
            @NonNull AppContext app,
            @NonNull AccountInfo user,
            @NonNull Book book) {
        LibraryData.LendFormat bookItem = (LibraryData.LendFormat) book;
        SyncPageList result = new SyncPageList(bookItem.itemId);
        if (!result.loadFromPref(app, bookItem.composeCacheName(user))) {
            result = new SyncPageList(bookItem.itemId);
        }
        return result;
    }


    @NonNull
    @Override
    public BaseSyncList newLights(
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


    /**
     * The ById factories give the constructor's placeholders and read no preferences; each builds
     * the same class as its newX partner, so reloadSyncables only changes a field's contents,
     * never its class.
     */
    @NonNull
    @Override
    public ReadProgressBase progressById(int itemsId) {
        return new LocationProgress(itemsId, null);
    }


    @NonNull
    @Override
    public BaseSyncList bookmarkById(int itemsId) {
        return new AnchorSyncList(itemsId);
    }


    @NonNull
    @Override
    public BaseSyncList noteById(int itemsId) {
        return new EpubNoteList(itemsId);
    }


    @NonNull
    @Override
    public BaseSyncList lineById(int itemsId) {
        return new SyncPageList(itemsId);
    }


    @NonNull
    @Override
    public BaseSyncList lightById(int itemsId) {
        return new PageSyncList(itemsId);
    }
}
