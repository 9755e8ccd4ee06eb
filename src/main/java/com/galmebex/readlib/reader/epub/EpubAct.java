/*
 * Runs an EPUB reading screen: it builds an EpubBook from a BookInfo, an AccountInfo and an
 * AbsShelfBook, which come either from a retained fragment after recreation or from the launch
 * intent. Three FlUdnWebViewContainer objects hold the previous, current and next chapters and
 * swap roles on each chapter flip. LoadHtmlTask composes chapter HTML on a background executor and
 * applies it on the UI thread, chaining neighbour loads after a direct load. Per-chapter page
 * counts are either restored from preferences or recounted by AsyncCalPage, and then drive the
 * seek bar, page labels and catalog. A FullSyncController holds the reading progress, bookmarks
 * and notes, which onPause saves and uploads.
 */
package com.galmebex.readlib.reader.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.model.account.AccountInfo;
import app.util3.AppContext;
import app.util3.UrlTemplates;
import base.BaseActivity;
import app.model3.Book;
import app.model3.PreferenceStore;
import app.sync3.AnchorSyncItem;
import app.sync3.AnchorSyncList;
import app.sync3.BaseSyncItem;
import app.common.ContextUtils;
import app.common.ErrorLogger;
import app.dim.DimRegistry;
import download.AsyncDownloadBook;
import download.BookFiles;
import download.BookSession;
import download.DecodeBookTask;
import reader.sync.SyncUtil;
import app.sync.model2.SyncPageList;
import app.geometry.FloatRect;
import app.http2.HttpFetchTask;
import app.callback.JsInterface;
import app.callback.RecordInfo;
import reader.notes.EpubNoteCallback;
import app.model.BookInfo;
import app.reader2.EpubLoadObserver.ChapterRef;
import app.reader2.EpubLoadObserver.StartPara;
import app.login.LogHelper;
import app.math.FloatPair;
import app.math.Pair;
import app.sync.model.PageSyncList;
import app.library2.LibraryData.LendBook;
import app.library2.LibraryData.LendFormat;
import app.sync.model3.EpubNote;
import app.sync.model3.EpubNoteList;
import app.sync.model3.SyncItem;
import app.catalog.ActivityFetchCallback;
import app.catalog.AnalyticsTracker;
import static app.analytics.AnalyticsTracker.fillTemplate;
import static app.analytics.AnalyticsTracker.sendEvent2;
import static app.analytics.AnalyticsTracker.sendPageView2;
import app.catalog.TocAdapter;
import app.catalog.CatalogPanel;
import app.catalog.ExportInfo;
import app.catalog.NoteEditor;
import app.catalog.UnpackCleaner;
import app.media.view.AbsPdfActivity;
import progress.LocationProgress;
import app.reader.CatalogClick;
import app.reader.DictionaryPanel;
import app.reader.ShowPanelClick;
import app.reader.FontSizes;
import app.reader.HideToolBarTask;
import app.reader.OpenNoteClick;
import app.reader.ProgressResetTask;
import app.reader.ReaderActionClick;
import app.reader.ReaderProgressBar;
import app.reader.SearchClick;
import app.reader.SearchPanel;
import app.reader.SettingsPanel;
import app.reader.ShowToolBarTask;
import app.recent.LayoutSettings;
import app.recent.RecentBookList;
import app.ui.fragment.RetainedFragment;
import app.ui.fragment.SerializableModel;
import epub.spine.ItemRef;
import epub.spine.ItemRefList;
import app.readstat.ReadStat;
import sync.FullSyncController;
import sync.SyncController;
import app.books.UrlTemplate;
import app.util4.StringHelper;
import app.ui.ImageTintHelper;
import app.ui.TintTouchListener;
import app.ui2.ConsoleLogChromeClient;
import app.ui2.DialogUtils;
import app.ui2.ImageViewState;
import app.ui2.UtilityKt;
import app.video.UdnWebView;

import com.galmebex.readlib.reader.epub.web_view_cont.FlUdnWebViewContainer;
import com.galmebex.readlib.reader.epub.web_view_cont.FlWebViewContRectRunnable;
import com.galmebex.readlib.reader.epub.web_view_cont.PageLoadParams;
import com.galmebex.readlib.v3.model.shelf.AbsShelfBook;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Most navigation methods read epubCtl and the three container fields, so onCreate must assign
 * them before any flip, load or tap can reach those methods.
 */
public class EpubAct extends BaseActivity<AppContext> {
    /**
     * Set in onCreate to the screen width minus 110 dp in pixels; for example, 1080 px at density
     * 3 gives 1080 - 330 = 750.
     */
    public static int contentWidth;
    /** Height in px of the page area, recorded when the containers are laid out. */
    public static int viewHeight;
    /**
     * Hidden WebView created in onCreate for page counting; restoreReadPrefPages starts
     * AsyncCalPage only when this is non-null.
     */
    @Nullable
    public UdnWebView paginationWebView;

    /**
     * Created in onCreate, stopped in onPause and shut down and nulled in onDestroy.
     */
    public TextToSpeech tts;
    /**
     * Created fresh in each onResume, but only when isPaginationEnabled is true; onChangePage2
     * updates its read time and onPause reports it.
     */
    public ReadStat readingRecord;

    /**
     * Last chapter and in-chapter position passed to onChangePage2; the starting -1/-1 pair means
     * no page has been recorded yet.
     */
    public static class ChapterPos {
        public int chapter = -1;
        public int position = -1;

        public ChapterPos() {}

        /**
         * Both fields must match; onChangePage2 uses this to skip updates when the same page is
         * reported again.
         */
        public final boolean matches(int chapter, int position) {
            return this.chapter == chapter && this.position == position;
        }
    }

    /**
     * Shared by every onChangePage2 call, so its value carries over between page turns for the
     * life of the activity.
     */
    @NonNull
    public final ChapterPos lastPos = new ChapterPos();

    /**
     * Built in onCreate around the note panel with a NoteCallback host; the back key closes it
     * while it is shown.
     */
    public NoteEditor noteBlockCtl;//筆記_編輯板ctrl
    /**
     * Each callback that closes the dialog dismisses it and then sets this to null, so a later
     * callback finds null and skips the dismiss.
     */
    @Nullable
    public ProgressDialog progressDialog;

    /**
     * Created on first use by getAnalytics and then reused for every event.
     */
    @Nullable
    public AnalyticsTracker analytics2;

    /**
     * Holds the URL that ShowEpubListener receives.
     */
    public String pendingBookPath;

    public SearchPanel popupCtl; // 搜尋_彈出板ctrl
    /**
     * Created in onCreate; onKeyUp hides its view on back when it is shown.
     */
    public DictionaryPanel dictionaryCtl;
    public View dictionaryBlock;
    @Nullable
    public ReaderProgressBar seekBarCtl;
    /**
     * A null action bar counts as hidden in toggleToolBar.
     */
    public LinearLayout actionBar;
    public SettingsPanel settingCtl;

    /**
     * Stays null until onCalPageFinished builds it, so onKeyUp checks for null before asking if it
     * is shown.
     */
    @Nullable
    public CatalogPanel catalogCtl;

    /**
     * Only created for books that are not unlimited, and left null if its constructor throws
     * IOException; bookmark, note and pause-time saving all return early when it is null.
     */
    @Nullable
    public FullSyncController syncCtl;
    /**
     * Container showing the chapter being read; only this one is visible after
     * bringContainerToFront.
     */
    public FlUdnWebViewContainer currentContainer;
    /**
     * Holds the chapter before the current one; flipPrevChapter promotes it to current.
     */
    public FlUdnWebViewContainer prevContainer;
    /**
     * Holds the chapter after the current one; flipNextChapter promotes it to current.
     */
    public FlUdnWebViewContainer nextContainer;
    /**
     * removeTempWebView detaches it from rlWebViewBackground and clears this field.
     */
    @Nullable
    public UdnWebView tempWebView;
    /**
     * Null only when onCreate could not build the book, and in that case the activity finishes at
     * once.
     */
    @Nullable
    public EpubBook epubCtl;
    /**
     * Created in onCreate after epubCtl; it supplies page anchors and the page-count list that
     * goBack2 and onDestroy drop.
     */
    public ReaderManager pageCalcState = null;

    /**
     * Deletes the unpacked EPUB files on a background thread once the reader is left; goBack2
     * starts it.
     */
    public static class GoBackThread extends UnpackCleaner {

        public GoBackThread(Book book, AccountInfo account) {
            super(book, account);
        }

        @Override
        public void run() {
            // Waits 100 ms before deleting; an interrupt during the wait cancels the whole
            // cleanup.
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Log.e("Dev-E", "PrvThreadOnGoBack.run(): e = " + e);
                return;
            }

            // The book, the account and AppContext.instance must all be non-null, otherwise
            // nothing is deleted.
            final Book book = this.readerSession;
            if (book == null) {
                return;
            }

            final AccountInfo account = this.publishInfo;
            if (account == null) {
                return;
            }

            final AppContext app = AppContext.instance;
            if (app == null) {
                return;
            }

            // Deletes this book's unpack folder first, when a path comes back, and then calls
            // deleteUnpackFolder for the account.
            final String unpackEpubFolder = BookFiles.getUnpackEpubFolderPath2(app, account, book);
            if (unpackEpubFolder != null) {
                deleteFile(unpackEpubFolder, false);
            }

            deleteUnpackFolder(app, this.publishInfo);
        }

    }

    @Deprecated
    public class ReadingInfoProvider implements ReadStat.ReadStatInfo {
        public ReadingInfoProvider() {}

        @Override
        public String getTitle() {
            return getBookLabel();
        }

        @Override
        public String getSubtitle() {
            return getScreenName2();
        }
    }

    /**
     * onDestroy stores these three onCreate inputs in the retained fragment, and the next onCreate
     * reads them back through takeRetainedTask to reopen the same book.
     */
    public static class RetainedState extends SerializableModel {
        public BookInfo bookInfo;
        public AccountInfo account;
        public AbsShelfBook<?> shelfBook;

        public RetainedState() {}

        @Override
        @NonNull
        public String toString() {
            return StringHelper.arrayToString(bookInfo, account, shelfBook);
        }
    }

    /**
     * Host that NoteEditor calls back into: strings use the app locale, deletion goes to
     * deleteNote3, and saving adds and persists the note.
     */
    public class NoteCallback implements NoteEditor.NoteEditorHost {

        public NoteCallback() {}

        @Override
        @NonNull
        public String getString4(int resId, Object... formatArgs) {
            return EpubAct.this.getLocalizedContext().getString(resId, formatArgs);
        }

        @Override
        @Nullable
        public View getContainer() {
            return EpubAct.this.getMainLayout();
        }

        @Override
        @NonNull
        public Activity getActivity() {
            return EpubAct.this;
        }

        @Override
        public void deleteNote5(@NonNull SyncItem<?> item) {
            EpubAct.this.deleteNote3(item);
        }

        /**
         * Ignores anything that is not an EpubNote, and needs both the book and the sync
         * controller to continue.
         */
        @Override
        public void saveNote(@NonNull SyncItem<?> item, @NonNull String text) {
            if (!(item instanceof EpubNote)) {
                Log.e("Dev-E", "onSaveNote(): !(syncNote instanceof SyncNoteEpub)");
                Log.e("Dev-E", "onSaveNote(): syncNote = " + item);
                return;
            }

            final EpubAct act = EpubAct.this;
            final EpubBook epub = act.epubCtl;
            if (epub == null) {
                return;
            }

            final SyncController sync = act.syncCtl;
            if (sync == null) {
                return;
            }

            final EpubNote note = (EpubNote) item;
            final EpubNoteList noteList = (EpubNoteList) sync.notes;
            final Book book = epub.epubFile;
            // Only a note not yet in the list is added, logged as an analytics event and drawn on
            // the page; an existing note is just updated below.
            if (!noteList.contains(note)) {
                noteList.add(note);

                // Assumes epubFile is a LendFormat, as the other analytics paths in this class do.
                final LendBook lendBook = ((LendFormat) book).lendBook;
                act.logEvent2(
                        "epub_add_note",
                        "item_name",
                        UrlTemplates.buildBookUrl(act.epubCtl.bookContext, lendBook.sort, lendBook.title)
                );

                // Note markers are drawn through JavaScript only for reflowable books, and only
                // when the current WebView has a JsInterface.
                if (!act.epubCtl.navigation.isPrePaginated()) {
                    final UdnWebView webView = act.currentContainer.getWebView1();
                    if (webView.getJsInterface() != null) {
                        final EpubNoteCallback noteCallback;
                        noteCallback = new EpubNoteCallback(act, note);
                        webView.getJsInterface().createNote2(noteCallback);
                    }
                }
            }

            // The text and timestamp are set for both new and existing notes, before the save
            // below.
            note.userContent = text;
            note.setTimestamp(new Date());

            // Saves the whole note list, not just this note, under the cache name built from the
            // account settings.
            noteList.saveToPref(act.app, ((LendFormat) book).composeCacheName(act.epubCtl.settings));
        }

    }

    /**
     * Used only when the app type is 102 and the network is available; once the URL arrives it
     * shows ivEpBook and stores the URL in pendingBookPath.
     */
    public static class ShowEpubListener extends ActivityFetchCallback {

        public ShowEpubListener(EpubAct act) {
            super(act);
        }

        @Override
        public void onUrlReady(Activity activity, String url) {
            final EpubAct act = (EpubAct) activity;
            act.findViewById(com.galmebex.dp.books.lib.android.R.id.ivEpBook).setVisibility(View.VISIBLE);
            act.pendingBookPath = url;
        }

    }

    /**
     * Callbacks for DecodeBookTask; it holds the activity through a WeakReference, and each method
     * returns null or does nothing once the activity has been collected.
     */
    public static class ImportCallback implements DecodeBookTask.DecodeCallback {

        @NonNull
        public final WeakReference<EpubAct> activityRef;

        public ImportCallback(EpubAct act) {
            this.activityRef = new WeakReference<>(act);
        }

        @Nullable
        @Override
        public String getString2(int resId, Object... formatArgs) {
            final EpubAct act = this.activityRef.get();
            if (act == null) {
                return null;
            }

            return act.getLocalizedContext().getString(resId, formatArgs);
        }

        @Nullable
        @Override
        public AppContext getApp() {
            final EpubAct act = this.activityRef.get();
            if (act == null) {
                return null;
            }

            return act.app;
        }

        /**
         * A null error is ignored; otherwise the progress dialog is closed before the snackbar is
         * shown on the main layout.
         */
        @Override
        public void showError(@Nullable String error) {
            if (error == null) {
                return;
            }

            final EpubAct act = this.activityRef.get();
            if (act == null) {
                return;
            }

            if (act.progressDialog != null) {
                act.progressDialog.dismiss();
                act.progressDialog = null;
            }

            UtilityKt.showSnackbarMsg(act, act.getMainLayout(), error, com.galmebex.dp.books.lib.android.R.drawable.icon_remind_notice);
        }

        /**
         * Opens the decoded book in the app's reader class, deletes this EPUB's unpacked folder
         * and book files, and then goBack2 finishes this activity.
         */
        @Override
        public void openBook(@NonNull Book book, @NonNull AbsShelfBook<?> shelfBook) {
            final EpubAct act = this.activityRef.get();
            if (act == null) {
                return;
            }

            final EpubBook epub = act.epubCtl;
            if (epub == null) {
                return;
            }

            if (act.progressDialog != null) {
                act.progressDialog.dismiss();
                act.progressDialog = null;
            }

            // The reader class comes from app.getReaderClass() and is cast to an AbsPdfActivity
            // subclass; the same BookInfo, AccountInfo and shelf book are passed on.
            AbsPdfActivity.launch(act, epub.bookContext, epub.settings, epub.bookFile, (Class<? extends AbsPdfActivity>) act.app.getReaderClass(), null);

            final String unpackFolderPath = BookFiles.getUnpackEpubFolderPath2(act.app, epub.settings, epub.epubFile);
            if (unpackFolderPath != null) {
                UtilityKt.delFile(new File(unpackFolderPath));
            }

            BookFiles.deleteBookFiles(act.app.getAppType(), epub.settings, epub.epubFile);
            act.goBack2();
        }

    }

    /**
     * Feeds download progress into progressDialog and, on success, decodes the downloaded UDF file
     * through ImportCallback.
     */
    public static class DownloadListener implements AsyncDownloadBook.DownloadCallback {
        /**
         * Set by onTotalSize and used as the divisor when onProgress computes the percentage.
         */
        public long totalSize;
        /**
         * Last percentage shown; starting at -1 means the first valid percentage always updates
         * the dialog.
         */
        public long lastProgress = -1L;
        @NonNull
        public final WeakReference<EpubAct> activityRef;

        public DownloadListener(EpubAct epubAct) {
            this.activityRef = new WeakReference<>(epubAct);
        }

        @Override
        public void onFinished(@NonNull BookSession session, AsyncDownloadBook.DownloadResult result) {
            final EpubAct act = this.activityRef.get();
            if (act == null) {
                return;
            }

            final EpubBook epub = act.epubCtl;
            if (epub == null) {
                return;
            }

            // Only result code 1 leads to decoding, and only when udfFile is present; any other
            // code shows the failure alert with errMsg and closes the dialog.
            if (result.result == 1) {
                final ImportCallback decodeCallback = new ImportCallback(act);
                final Book udf = epub.bookFile.udfFile;
                if (udf != null) {
                    // The decode task gets a new BookSession for the UDF file, not the session
                    // passed to this callback.
                    new DecodeBookTask(epub.bookFile, decodeCallback).execute(new BookSession(act.app, epub.settings, udf));
                }
            } else {
                ContextUtils.showAlert(act, act.getStringFormatted(com.galmebex.dp.books.lib.android.R.string.download_failure) + ", " + result.errMsg, null);
                if (act.progressDialog != null) {
                    act.progressDialog.dismiss();
                    act.progressDialog = null;
                }
            }
        }

        @Override
        @Nullable
        public AppContext getLogger() {
            final EpubAct epubAct = this.activityRef.get();
            return epubAct != null ? epubAct.app : null;
        }

        @Override
        public void onTotalSize(@NonNull BookSession session, long totalSize) {
            this.totalSize = totalSize;
        }

        @Override
        public void onProgress(@NonNull BookSession session, long progress) {
            final EpubAct epubAct = this.activityRef.get();
            if (epubAct == null) {
                return;
            }

            // A negative percentage, or one equal to the last shown, is skipped; for example, two
            // callbacks that both come to 37 update the dialog once.
            final int percent = DialogUtils.calcPercent(progress, this.totalSize);
            if (percent < 0 || this.lastProgress == percent) {
                return;
            }

            if (epubAct.progressDialog != null) {
                epubAct.progressDialog.setProgress(percent);
            }

            this.lastProgress = percent;
        }

    }

    /**
     * When syncing finishes it marks a pending jump; jumpToPendingSync then moves only if the
     * controller's complete flag is set as well.
     */
    public class SyncCallback implements SyncController.SyncCallback {

        public SyncCallback() {}

        @Override
        public void onFinished() {
            final SyncController syncCtl = EpubAct.this.syncCtl;
            if (syncCtl != null) {
                syncCtl.flags.pending = true;
            }

            jumpToPendingSync();
        }

    }

    /**
     * Turns on JavaScript and file access, turns off caching, and attaches a JsInterface bound to
     * this book plus a console-logging chrome client; onCreate applies it to the pagination
     * WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(@NonNull EpubBook epub, @NonNull UdnWebView webView) {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);

        webView.setJsInterface(new JsInterface(epub, webView, false));
        webView.setWebChromeClient(new ConsoleLogChromeClient());
    }

    /**
     * Sends nothing unless the user is logged in; the tracker is created on first use.
     */
    public void logEvent2(@NonNull String event, @Nullable String itemType, @Nullable String itemName) {
        if (this.app.isLoggedIn()) {
            final AnalyticsTracker analytics = this.getAnalytics();
            logEventParam(analytics.settings, analytics.firebase, event, itemType, itemName);
        }
    }

    /**
     * Same as logEvent2, but with no item type or name.
     */
    public void logEventSimple(@NonNull String event) {
        if (this.app.isLoggedIn()) {
            final AnalyticsTracker analytics = this.getAnalytics();
            logEventParam(analytics.settings, analytics.firebase, event, null, null);
        }
    }

    /**
     * The three extra keys must match what onCreate reads; with a result code, the caller later
     * receives RESULT_OK with "sort" and "fid" from goBack2.
     */
    public static void launch(@NonNull Activity activity, @NonNull BookInfo simpLib, @NonNull AccountInfo enjoyUser, @NonNull AbsShelfBook<?> shelfBook, @Nullable Integer resultCode) {
        final Intent intent = new Intent(activity, EpubAct.class);
        intent.putExtra("simpLib", simpLib);
        intent.putExtra("enjoyUser", enjoyUser);
        intent.putExtra("shelfBook", shelfBook);
        if (resultCode == null) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, resultCode);
        }
    }

    /**
     * If the readerFirstOpen preference is true, it is removed and both bars stay visible; in
     * every other case, including a missing preference, which defaults to false, both bars are
     * hidden.
     */
    public static void hideToolBarsOnFirstOpen(@NonNull AppContext app, @Nullable View actionBar, @Nullable View bottomBar) {
        if (app.getPrefs().getBoolean("readerFirstOpen", false)) {//第 1 次開啟 reader
            app.removePref("readerFirstOpen");
        } else {//不是第 1 次開啟 reader
            if (actionBar != null) {
                actionBar.setVisibility(View.GONE);
            } else {
                Log.e("Dev-E", "toolBarCheckFirstOpen(): topBar == null");
            }

            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            } else {
                Log.e("Dev-E", "toolBarCheckFirstOpen(): topBar == null");
            }
        }
    }

    @Nullable
    public RelativeLayout getMainLayout() {
        return (RelativeLayout) findViewById(com.galmebex.dp.books.lib.android.R.id.rlMain);
    }

    @NonNull
    public AnalyticsTracker getAnalytics() {
        if (this.analytics2 == null) {
            this.analytics2 = new AnalyticsTracker(this.app, this);
        }

        return this.analytics2;
    }

    @Deprecated
    public String getScreenName2() {
        final EpubBook epub = this.epubCtl;
        if (epub == null) {
            Log.e("Dev-E", "getScreenName(): mCtl == null");
            return "";
        }

        final Book book = epub.epubFile;
        final BookInfo bookInfo = epub.bookContext;
        final LendBook lendBook = ((LendFormat) book).lendBook;
        final String sortName = lendBook.sort;
        final String cateName = lendBook.mainCategory;
        final String subCateName = lendBook.subCategory;
        final String bookName = lendBook.title;

        final String template = "我的書櫃/[libName]/EPUB閱讀/[sortName]/[cateName]/[subCateName]/[bookName]";
        // buildUrl receives the placeholder and value pairs for category and subcategory;
        // [bookName] is replaced here afterwards.
        final String result = UrlTemplate.buildUrl(template, bookInfo, sortName, "[cateName]", cateName, "[subCateName]", subCateName);
        return result.replace("[bookName]", bookName);
    }

    @MainThread
    public void loadChapter(int chapter, @Nullable StartPara startPara) {
        final LoadHtmlTask.LoadDoneCallback callback = new EpubActListener(this);
        LoadHtmlTask.startLoad(this, chapter, startPara, currentContainer, callback);
    }

    public boolean isChapterSynced(@Nullable Integer chapter) {
        // Delegates to navigation.isFixedChapter; this is false when there is no book, and callers
        // use it to choose fixed-layout or reflow handling.
        final EpubBook epub = this.epubCtl;
        return epub != null && epub.navigation.isFixedChapter(chapter);
    }

    @MainThread
    public void loadChapterWithAnchor(int chapter, @Nullable StartPara startPara) {
        final LoadHtmlTask.LoadDoneCallback callback = new EpubActListener(this);
        LoadHtmlTask.startLoad(this, chapter, startPara, currentContainer, callback);
    }

    @MainThread
    public void onChangePage2(@Nullable Integer chapter, int position, boolean pageTsFixed) {
        // isMainThread acts as a guard here and in the other UI methods: called off the UI thread,
        // the method does nothing.
        if (!UtilityKt.isMainThread("EpubAct.onChangePage()")) {
            return;
        }

        if (chapter == null) {
            Log.e("Dev-E", "onChangePage(): chapter == null");
            return;
        }

        if (isPaginationEnabled() && this.readingRecord != null && !lastPos.matches(chapter, position)) {
            // 初始位置（尚未翻頁）時不沿用頁面時間戳
            final boolean special = lastPos.matches(0, 0) || lastPos.matches(-1, -1);
            if (special) {
                this.readingRecord.updateReadTime(false);
            } else {
                this.readingRecord.updateReadTime(pageTsFixed);
            }

            lastPos.chapter = chapter;
            lastPos.position = position;
        }

        onPageChanged(chapter, position);
    }

    // 依日夜模式改變閱讀頁背景
    public void updateBackground() {
        final RelativeLayout rlWebView = (RelativeLayout) this.findViewById(com.galmebex.dp.books.lib.android.R.id.rlWebView);
        if (this.app.isDayMode()) {
            rlWebView.setBackgroundColor(Color.WHITE);
        } else {
            rlWebView.setBackgroundColor(Color.BLACK);
        }
    }

    @MainThread
    public void onApproachLeft(boolean userTriggered) {
        if (!UtilityKt.isMainThread("onReaderApproachLeft()")) {
            return;
        }

        final EpubBook epub = this.epubCtl;
        final boolean rightToLeft = epub != null && epub.navigation.isRtl();
        if (rightToLeft) {
            flipNextPage(userTriggered);
        } else {
            flipPrevPage();
        }
    }

    @MainThread
    public void onApproachRight(boolean userTriggered) {
        if (!UtilityKt.isMainThread("onReaderApproachRight()")) {
            return;
        }

        final EpubBook epub = this.epubCtl;
        final boolean rightToLeft = epub != null && epub.navigation.isRtl();
        if (rightToLeft) {
            flipPrevPage();
        } else {
            flipNextPage(userTriggered);
        }
    }

    @MainThread
    public void onReaderClickNone(@NonNull TapListener tapListener, float x) {
        if (!UtilityKt.isMainThread("EpubAct.onReaderClickNone()")) {
            return;
        }

        if (x < 0) {
            Log.e("Dev-E", "onReaderClickNone(): x < 0");
            Log.e("Dev-E", "onReaderClickNone(): x = " + x);
            return;
        }

        // When the listener asks for it, the toolbar toggles whatever the tap position.
        if (tapListener.shouldToggleToolBar()) {
            this.toggleToolBar();
            return;
        }

        final int width = tapListener.getWidth();
        if (width <= 0) {
            Log.e("Dev-E", "onReaderClickNone(): width <= 0");
            Log.e("Dev-E", "onReaderClickNone(): width = " + width);
            return;
        }

        if (x > width) {
            Log.e("Dev-E", "onReaderClickNone(): x > width");
            Log.e("Dev-E", "onReaderClickNone(): x = " + x);
            Log.e("Dev-E", "onReaderClickNone(): width = " + width);
            return;
        }

        // 左側 30% 與右側 30% 翻頁，中間切換工具列
        final float rightEdge = width * .7f;
        final float leftEdge = width * .3f;
        if (x <= leftEdge) {
            onApproachLeft(false);
        } else if (x >= rightEdge) {
            onApproachRight(false);
        } else {
            this.toggleToolBar();
        }
    }

    public final void jumpToPendingSync() {
        // Needs both the pending flag, set by SyncCallback, and the complete flag; either one
        // alone does nothing.
        final SyncController syncCtl = this.syncCtl;
        if (syncCtl == null) {
            return;
        }

        if (syncCtl.flags.pending && syncCtl.flags.complete) {
            jumpToSyncItem((PreferenceStore) syncCtl.progress);
        }
    }

    @NonNull
    public final UdnWebView createWebView() {
        final UdnWebView webView = new UdnWebView(this);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVisibility(View.INVISIBLE);//動態產生的 WebView 預設是 View.VISIBLE！

        final RelativeLayout container = (RelativeLayout) findViewById(com.galmebex.dp.books.lib.android.R.id.rlWebViewBackground);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UdnWebView.reflowOffset, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        container.addView(webView, params);

        return webView;
    }

    @MainThread
    public final void showPageNo(int chapter, int position) {
        if (!UtilityKt.isMainThread("prvDispPageNo()")) {
            return;
        }

        if (showsPageNoLabel()) {
            if (this.epubCtl == null) {
                Log.e("Dev-E", "prvDispTvPageNo(): mCtl == null");
            } else if (position < 0) {
                Log.e("Dev-E", "prvDispTvPageNo(): page < 0");
            } else {
                final TextView tvPageNo = (TextView) this.findViewById(com.galmebex.dp.books.lib.android.R.id.tvPageNo);
                if (tvPageNo == null) {
                    Log.e("Dev-E", "prvDispTvPageNo(): tvPageNo == null");
                } else {
                    // Pre-paginated books count one page per chapter, so chapter index 4 shows
                    // "5".
                    if (this.epubCtl.navigation.isPrePaginated()) {
                        tvPageNo.setText(String.valueOf(chapter + 1));
                    } else {
                        showPageNoText(this.epubCtl, tvPageNo, chapter, position);
                    }
                }
            }
        }

        if (showsPageNoWithSeekBar()) {
            if (this.epubCtl == null) {
                Log.e("Dev-E", "prvDispTvPageNoWithSeekBar(): mCtl == null");
            } else if (position < 0) {
                Log.e("Dev-E", "prvDispTvPageNoWithSeekBar(): page < 0");
            } else {
                final TextView tvPageNoWithSeekBar = (TextView) this.findViewById(com.galmebex.dp.books.lib.android.R.id.tvPageNoWithSeekBar);

                if (tvPageNoWithSeekBar == null) {
                    Log.e("Dev-E", "prvDispTvPageNoWithSeekBar(): tvPageNoWithSeekBar == null");
                } else {
                    // Example for the seek-bar label: chapter index 4 in a book with 120 counted
                    // pages shows "5/120"; before every count is known it shows just "5".
                    if (this.epubCtl.navigation.isPrePaginated()) {
                        String text1 = String.valueOf(chapter + 1);
                        if (this.epubCtl.getItemRefList().allPagesSet()) {
                            text1 = new StringBuilder().append(text1).append("/").append(this.epubCtl.getItemRefList().getTotalPages()).toString();
                        }
                        tvPageNoWithSeekBar.setText(text1);
                    } else {
                        showPageNoText(this.epubCtl, tvPageNoWithSeekBar, chapter, position);
                    }
                }
            }
        }
    }

    @MainThread
    public final void showPageNoText(@NonNull EpubBook epub, @NonNull TextView pageNoView, int chapter, int position) {
        String text1 = String.valueOf(position + 1);
        if (epub.getItemRefList().allPagesSet()) {
            text1 = new StringBuilder().append(text1).append("/").append(epub.getChapterPages(chapter)).toString();
        }
        pageNoView.setText(text1);
    }

    public final boolean isPaginationEnabled() {
        // Page timing and reading statistics apply only to app type 101 with horizontal scrolling.
        if (this.app.getAppType() != 101) {
            return false;
        }

        return this.app.isEpubScrollHorizontal();
    }

    @MainThread
    public final void flipNextPage(boolean userTriggered) {
        if (!UtilityKt.isMainThread("prvFlipNext()")) {
            return;
        }

        if (this.currentContainer.isFixedLayout() || !this.app.isEpubScrollHorizontal()) {
            flipNextChapter();
            return;
        }

        // 由此往下乃橫書流動之翻頁
        if (this.currentContainer.getWebView1().getPages() <= 0) {
            Log.d("Dev-D", "prvFlipNext(): pages <= 0");
            ContextUtils.showToastAndCancel(this, getStringFormatted(com.galmebex.dp.books.lib.android.R.string.please_wait_a_moment), 300L);
            AsyncCalPage.regPriority(this.currentContainer.getWebView1().getChapter());
            return;
        }

        final UdnWebView view = this.currentContainer.getWebView1();
        boolean hasNextPage = false;
        if (view.getPages() < 0) {
            Log.e("Dev-E", "UdnWebView.hasNextPage(): getPages() < 0");
        } else if (view.curPage < view.getPages() - 1) {
            hasNextPage = true;
        }

        if (hasNextPage) {
            final UdnWebView nextView = this.currentContainer.getWebView1();
            if (UtilityKt.isMainThread("UdnWebView.flipNextPage()")) {
                final int nextPage = nextView.curPage + 1;
                if (nextView.checkPage("UdnWebView.flipNextPage()", nextPage)) {
                    nextView.flipToPageInternal(nextPage, true);
                }
            }
            return;
        }

        final boolean flipped = flipNextChapter();
        // When a user-started flip finds no next chapter, flipToPage is called with the unchanged
        // curPage so the current page is shown again.
        if (!flipped && userTriggered && !currentContainer.isFixedLayout()) {
            final UdnWebView webView = currentContainer.getWebView1();
            webView.flipToPage(webView.curPage);
        }
    }

    @MainThread
    public final boolean flipNextChapter() {
        if (!UtilityKt.isMainThread("prvFlipNextChapter()")) {
            return false;
        }

        if (this.epubCtl == null) {
            Log.e("Dev-E", "prvFlipNextChapter(): mCtl == null");
            return false;
        }

        // isAtEnd on the next container means there is no later chapter to move to.
        if (this.nextContainer.isAtEnd()) {
            UtilityKt.showSnackbarMsg(this, getMainLayout(), getStringFormatted(com.galmebex.dp.books.lib.android.R.string.already_last_chapter), com.galmebex.dp.books.lib.android.R.drawable.icon_remind_notice);
            return false;
        }

        if (this.nextContainer.checkLoaded()) {
            // Rotates the containers: with prev=A, cur=B, next=C, the result is prev=B, cur=C, and
            // A is reused as next and reloaded with the chapter after C's end chapter.
            final FlUdnWebViewContainer temp1 = this.prevContainer;
            this.prevContainer = this.currentContainer;
            this.currentContainer = this.nextContainer;
            this.nextContainer = temp1;

            updateBookmarkIcon();
            LoadHtmlTask.loadNext(this, this.currentContainer.getEndChapter(), this.nextContainer);
            // Passes position 0 with pageTsFixed true, so the read-time update keeps the page
            // timestamp for the new chapter.
            onChangePage2(this.currentContainer.getStartChapter(), 0, true);
            bringContainerToFront();
            return true;
        }

        ContextUtils.showToastAndCancel(this, getStringFormatted(com.galmebex.dp.books.lib.android.R.string.please_wait_a_moment), 300L);
        return false;
    }

    @MainThread
    public final void flipPrevPage() {
        if (!UtilityKt.isMainThread("prvFlipPrev()")) {
            return;
        }

        if (this.currentContainer.isFixedLayout() || !this.app.isEpubScrollHorizontal()) {
            flipPrevChapter();
            return;
        }

        // 由此往下乃橫書流動之翻頁
        if (this.currentContainer.getWebView1().curPage > 0) {
            final UdnWebView view = this.currentContainer.getWebView1();
            if (UtilityKt.isMainThread("UdnWebView.flipPrevPage()")) {
                final int prevPage = view.curPage - 1;
                if (view.checkPage("UdnWebView.flipPrevPage()", prevPage)) {
                    view.flipToPageInternal(prevPage, false);
                }
            }
            return;
        }

        flipPrevChapter();
    }

    @MainThread
    public final void flipPrevChapter() {
        if (!UtilityKt.isMainThread("prvFlipPrevChapter()")) {
            return;
        }

        if (this.epubCtl == null) {
            Log.e("Dev-E", "prvFlipPrevChapter(): mCtl == null");
            return;
        }

        if (this.prevContainer.isAtEnd()) {
            UtilityKt.showSnackbarMsg(this, getMainLayout(), getStringFormatted(com.galmebex.dp.books.lib.android.R.string.already_first_chapter), com.galmebex.dp.books.lib.android.R.drawable.icon_remind_notice);
            return;
        }

        if (!this.prevContainer.checkLoaded()) {
            ContextUtils.showToastAndCancel(this, getStringFormatted(com.galmebex.dp.books.lib.android.R.string.please_wait_a_moment), 300L);
            return;
        }

        if (!this.prevContainer.isFixedLayout()) {
            if (this.prevContainer.getWebView1().getPages() <= 0) {
                ContextUtils.showToastAndCancel(this, getStringFormatted(com.galmebex.dp.books.lib.android.R.string.please_wait_a_moment), 300L);
                final Integer chapterIndex = this.prevContainer.getWebView1().getChapter();
                AsyncCalPage.regPriority(chapterIndex);
                return;
            }
        }

        // 底下為單頁或雙頁流動
        final FlUdnWebViewContainer temp2 = this.nextContainer;
        this.nextContainer = this.currentContainer;
        this.currentContainer = this.prevContainer;
        this.prevContainer = temp2;

        updateBookmarkIcon();
        if (this.currentContainer.isFixedLayout()) {
            // Fixed layouts call onPageChanged directly, so they skip the read-time update that
            // onChangePage2 does.
            this.onPageChanged(this.currentContainer.getStartChapter(), 0);
        } else {
            final UdnWebView view = this.currentContainer.getWebView1();
            if (UtilityKt.isMainThread("UdnWebView.flipLastPage()")) {
                // Going backwards lands on the chapter's last page; for example, 7 pages flip to
                // index 6.
                final int lastPage = view.getPages() - 1;
                if (view.checkPage("UdnWebView.flipLastPage()", lastPage)) {
                    view.flipToPageInternal(lastPage, false);
                }
            }
        }

        LoadHtmlTask.loadPrev(this, this.currentContainer.getStartChapter(), this.prevContainer);
        bringContainerToFront();
    }

    @Deprecated
    public final String getBookLabel() {
        final EpubBook epub = this.epubCtl;
        if (epub == null) {
            Log.e("Dev-E", "prvGetLabel(): mCtl == null");
            return "";
        }

        final Book book = epub.epubFile;
        final BookInfo bookInfo = epub.bookContext;
        final LendBook lendBook = ((LendFormat) book).lendBook;
        final String sortName = lendBook.sort;

        final String template = "[libName]/[sortName]/[bookName]";
        return fillTemplate(template, bookInfo, sortName).replace("[bookName]", lendBook.title);
    }

    public final void goBack2() {
        // Starts file cleanup, returns sort and book id to the caller as RESULT_OK, drops the
        // page-count list, and finishes; nothing happens without a book.
        final EpubBook epub = this.epubCtl;
        if (epub == null) {
            Log.e("Dev-E", "prvGoBack(): mCtl == null");
            return;
        }
        final Book book = epub.epubFile;
        new GoBackThread(book, epub.settings).start();

        final Intent data = new Intent();
        final LendBook lendBook = ((LendFormat) book).lendBook;
        data.putExtra("sort", lendBook.sort);
        data.putExtra("fid", lendBook.bookId);
        this.setResult(RESULT_OK, data);

        // Drops the list whose token the AsyncCalPage in restoreReadPrefPages was started with.
        final ReaderManager manager = this.pageCalcState;
        if (manager != null && manager.calPageList != null) {
            manager.calPageList = null;
        }

        this.finish();
    }

    @SuppressWarnings("unchecked")
    public final boolean isPageBookmarked(@NonNull FullSyncController syncCtl, @NonNull UdnWebView source) {
        final Integer chapter = source.getChapter();
        if (chapter == null) {
            return false;
        }

        final AnchorSyncList bookmarks = (AnchorSyncList) syncCtl.bookmarks;
        final int value = source.getCurPage();
        // Example: a bookmark with sortIndex 4 in chapter 2 matches when this WebView shows
        // chapter 2 at page 4.
        for (final AnchorSyncItem bookmark : (ArrayList<AnchorSyncItem>) (ArrayList) bookmarks.getItemsForSection(chapter)) {
            final Integer page = bookmark.sortIndex;
            if (page != null && page == value) {
                return true;
            }
        }

        return false;
    }

    /**
     * Accepts both notes and bookmarks as a PreferenceStore, and requires a sync controller even
     * though the jump itself only loads a chapter.
     */
    public final void jumpToSyncItem(@NonNull PreferenceStore progress) {
        if (this.syncCtl == null) {
            Log.e("Dev-E", "prvJumpWithSync(): mSyncCtl == null");
            return;
        }

        StartPara startPara;
        // Fixed-layout chapters load from the start with no anchor; reflowable chapters anchor on
        // the stored title and score, or on "unknownElemId" at 0 when no title was stored.
        if (this.isChapterSynced(progress.getIndex())) {
            startPara = null;
        } else {
            startPara = new StartPara();
            startPara.chapterRef = progress.getTitle() != null ? new ChapterRef(progress.getTitle(), progress.getScore()) : new ChapterRef("unknownElemId", 0);
        }

        loadChapterWithAnchor(progress.getIndex(), startPara);
    }

    @Override
    public void applyScreenBrightness() {
        final Float brightness = AppContext.screenBrightness;
        if (brightness != null) {
            final float savedBrightness = brightness;

            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = savedBrightness;
            getWindow().setAttributes(params);
        }
    }

    // 頁面總數計算完成
    @MainThread
    public final void onCalPageFinished(int pages) {
        if (!UtilityKt.isMainThread("prvOnCalPageFinished()")) {
            return;
        }

        if (this.epubCtl == null) {
            Log.e("Dev-E", "prvOnCalPageFinished(): mCtl == null");
            return;
        }

        final EpubBook epub = this.epubCtl;
        final CatalogPanel catalog = new CatalogPanel(new CatalogCallback(), findViewById(com.galmebex.dp.books.lib.android.R.id.epub_catalog_block), epub.bookContext, epub.epubFile, this.getAnalytics());
        this.catalogCtl = catalog;

        final ReaderManager manager = this.pageCalcState;
        catalog.outlineItems = manager.reader.chapterList;
        catalog.outlineAdapter = new TocAdapter(catalog.host, catalog.outlineItems, manager.reader.navigation, manager.reader.epubFile);

        final ReaderProgressBar seekBarCtl = this.seekBarCtl;
        if (seekBarCtl == null) {
            Log.e("Dev-E", "prvOnCalPageFinished(): mSeekBarCtl == null");
        } else {
            if (UtilityKt.isMainThread("onCalPageFinished")) {
                // The seek bar is enabled and uses 0-based page indexes; for example, 120 pages
                // give a maximum of 119.
                seekBarCtl.seekBar.setEnabled(true);
                seekBarCtl.seekBar.setMax(pages - 1);
            }
        }
    }

    @MainThread
    public final void onPageChanged(@Nullable Integer chapter, int position) {
        if (!UtilityKt.isMainThread("prvOnChangePage()")) {
            return;
        }

        if (chapter == null) {
            Log.e("Dev-E", "prvOnChangePage(): chapter == null");
            return;
        }

        if (!this.currentContainer.isShowingChapter(chapter)) {
            Log.e("Dev-E", "prvOnChangePage(): mFlContCur.containThisChapter(chapter)");
            Log.e("Dev-E", "prvOnChangePage(): chapter = " + chapter);
            Log.e("Dev-E", "prvOnChangePage(): mFlContCur.getStartChapter() = " + this.currentContainer.getStartChapter());
            Log.e("Dev-E", "prvOnChangePage(): mFlContCur.getEndChapter() = " + this.currentContainer.getEndChapter());
        }

        if (this.epubCtl == null) {
            Log.e("Dev-E", "prvOnChangePage(): mCtl == null");
            return;
        }

        final ReaderProgressBar seekBarCtl = this.seekBarCtl;
        if (seekBarCtl == null) {
            Log.e("Dev-E", "prvOnChangePage(): mSeekBarCtl == null");
        } else if (UtilityKt.isMainThread("SeekBarCtl.onChangePage()") && seekBarCtl.reader.getItemRefList().allPagesSet()) {
            // Resets the maximum when the total count has changed since onCalPageFinished set it.
            final int max = seekBarCtl.reader.getItemRefList().getTotalPages() - 1;
            if (seekBarCtl.seekBar.getMax() != max) {
                Log.i("Dev-I", "SeekBarCtl.onChangePage(): mSbSeekBar.getMax() != max");
                Log.i("Dev-I", "SeekBarCtl.onChangePage(): mSbSeekBar.getMax() = " + seekBarCtl.seekBar.getMax());
                Log.i("Dev-I", "SeekBarCtl.onChangePage(): max = " + max);
                seekBarCtl.seekBar.setMax(max);
            }

            // 全書頁索引：前面各章頁數加總，再加上本章頁位置
            final EpubBook seekEpub = seekBarCtl.reader;
            final int progress;
            if (chapter == 0) {
                progress = position;
            } else {
                // Example with chapter counts 10, 8 and 12: chapter 2 position 3 gives pagesBefore
                // 18, decremented to 17, so the progress is 3 + 1 + 17 = 21, the same as 18 + 3.
                int pagesBefore = 0;
                for (int i = 0; i < chapter; i++) {
                    pagesBefore += seekEpub.getChapterPages(i);
                }
                pagesBefore--;
                progress = position + 1 + pagesBefore;
            }
            seekBarCtl.seekBar.setProgress(progress);
        }

        // Page numbers appear only once every chapter has a count.
        if (this.epubCtl.getItemRefList().allPagesSet()) {
            this.showPageNo(chapter, position);
        }

        // Checks both WebViews so a two-page spread shows the icon as on if either page has a
        // bookmark; the flag saved here tells BookmarkClickListener whether to add or remove.
        if (this.isBookmarkEnabled()) {
            final ImageView ivBookmark = (ImageView) this.findViewById(com.galmebex.dp.books.lib.android.R.id.ivBookmark);
            boolean pageBookmarked = false;

            final FullSyncController syncCtl = this.syncCtl;
            if (syncCtl != null) {
                if (this.isPageBookmarked(syncCtl, this.currentContainer.getWebView1())) {
                    pageBookmarked = true;
                } else if (this.isPageBookmarked(syncCtl, this.currentContainer.getWebView2())) {
                    pageBookmarked = true;
                }
            }

            if (pageBookmarked) {
                ivBookmark.setImageResource(com.galmebex.dp.books.lib.android.R.drawable.icon_bookmark_on);
                ImageViewState.getOrCreate(ivBookmark).flag = true;
            } else {
                ivBookmark.setImageResource(com.galmebex.dp.books.lib.android.R.drawable.icon_bookmark_off);
                ImageViewState.getOrCreate(ivBookmark).flag = false;
            }
        }
    }

    /**
     * Reuses cached per-chapter page counts when the saved layout settings still match; otherwise
     * it clears the counts and starts a fresh count in the background.
     */
    public final void restoreReadPrefPages() {
        if (this.epubCtl == null) {
            Log.e("Dev-E", "prvReadPrefPages(): mCtl == null");
            return;
        }

        final Book lendBook = this.epubCtl.epubFile;
        final String key = AppContext.composePrefKey(this.epubCtl.settings, lendBook);
        final String json = this.app.getPrefs().getString(key, null);
        LayoutSettings settings = null;
        if (json != null) {
            final LayoutSettings parsed = new LayoutSettings();
            if (parsed.fromJsonCont(json)) {
                settings = parsed;
            }
        }
        // The cache is valid only if screen orientation, scroll direction ("hor" or "vert"), text
        // size and padding all match; for example, a cache made at text size 24 is rejected at 36,
        // and any exception also rejects it.
        boolean valid = settings != null;
        if (settings != null) {
            valid = false;
            try {
                final AppContext app = this.app;
                final Resources resources = app.getResources();

                final int orientation = resources.getConfiguration().orientation;
                if (orientation == settings.screenOrientation) {
                    final String direction = app.isEpubScrollHorizontal() ? "hor" : "vert";
                    if (direction.equals(settings.direction)) {
                        final int textSize = app.getEpubTextSize();
                        if (textSize == settings.textSize) {
                            final int padding = app.getEpubPadding();
                            if (padding == settings.padding) {
                                valid = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logWithException("isValid(): e = ", e, "Dev-E");
            }
        }

        boolean needRecalculate = true;
        if (valid) {
            // Unlimited books always recount; for other books the cached list must have one
            // Integer per spine item.
            if (!((LendFormat) lendBook).isUnlimited()) {
                needRecalculate = false;
                final EpubBook epub = this.epubCtl;
                final ArrayList<Object> jsonPageList = settings.pageList;
                final ItemRefList itemRefList = epub.getItemRefList();
                if (jsonPageList.size() != itemRefList.size()) {
                    needRecalculate = true;
                    Log.e("Dev-E", "onReadPrefPages(): jsonPageList.size() != itemRefList.size()");
                    Log.e("Dev-E", "onReadPrefPages(): jsonPageList.size() = " + jsonPageList.size());
                    Log.e("Dev-E", "onReadPrefPages(): itemRefList.size() = " + itemRefList.size());
                } else {
                    for (int i = 0; i < itemRefList.size(); ++i) {
                        final Object value = jsonPageList.get(i);
                        final Integer pages = value instanceof Integer ? (Integer) value : null;
                        // A non-Integer entry stops the copy; counts already copied for earlier
                        // chapters are overwritten with MIN_VALUE by the recount below.
                        if (pages == null) {
                            needRecalculate = true;
                            Log.e("Dev-E", "onReadPrefPages(): pages == null");
                            break;
                        }

                        itemRefList.get(i).setPages(pages);
                    }
                }
            }
        }

        if (needRecalculate) { // 重新取頁面總數
            final EpubBook epub = this.epubCtl;
            final ItemRefList itemRefList = epub.getItemRefList();
            // Every count is set to Integer.MIN_VALUE and the cached preference is removed before
            // counting starts again.
            for (final ItemRef itemRef : itemRefList) {
                itemRef.pages = Integer.MIN_VALUE;
            }

            this.app.removePref(AppContext.composePrefKey(epub.settings, epub.epubFile));

            final ReaderProgressBar seekBarCtl = this.seekBarCtl;
            if (seekBarCtl == null) {
                Log.e("Dev-E", "prvStartCalPages(): mSeekBarCtl == null");
            } else if (UtilityKt.isMainThread("onStartCalPage")) {
                // The seek bar reset is posted to the seek bar's own queue.
                seekBarCtl.seekBar.post(new ProgressResetTask(seekBarCtl));
            }

            if (this.paginationWebView == null) {
                Log.e("Dev-E", "prvStartCalPages(): wvPagination == null");
            } else {
                final ReaderManager manager = this.pageCalcState;
                // Each recount gets a new TokenList sized to the spine, and AsyncCalPage is given
                // that list's token.
                manager.calPageList = new ReaderManager.TokenList(itemRefList.size(), null);

                // The priority list is static, so entries left from an earlier count are cleared
                // before choosing the first chapter; when no chapter is chosen, counting starts at
                // 0.
                AsyncCalPage.priorityList.clear();
                Integer chapter = AsyncCalPage.decideNextChapter(manager.reader);
                if (chapter == null) {
                    Log.e("Dev-E", "startCalPages(): chapter == null");
                    chapter = 0;
                }
                new AsyncCalPage(manager, chapter, manager.calPageList.token).execute(new Integer[0]);
            }

            DimRegistry.reset();
        } else {
            // With valid cached counts, the finish step runs at once with the cached total.
            onCalPageFinished(this.epubCtl.getItemRefList().getTotalPages());
        }
    }

    @MainThread
    public final void updateBookmarkIcon() {
        if (!UtilityKt.isMainThread("prvSetIvBookmark()")) {
            return;
        }

        final ImageView ivBookmark = (ImageView) this.findViewById(com.galmebex.dp.books.lib.android.R.id.ivBookmark);
        if (this.isBookmarkEnabled()) {
            ivBookmark.setVisibility(View.VISIBLE);
        } else {
            ivBookmark.setVisibility(View.GONE);
        }
    }

    @Override
    @NonNull
    public String getStringFormatted(@StringRes int resId, Object... formatArgs) {
        return getLocalizedContext().getString(resId, formatArgs);
    }

    public final boolean isBookmarkEnabled() {
        // Bookmarks exist for fixed layouts and for horizontally paged text, but not for
        // vertically scrolled reflowable text.
        return this.currentContainer.isFixedLayout() || this.app.isEpubScrollHorizontal();
    }

    @Override
    @NonNull
    public Context getLocalizedContext() {
        final Locale locale = getAppLocale();
        final Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(locale);
        return createConfigurationContext(configuration);
    }

    /**
     * Pre-paginated books never show the plain page label; reflowable books show it only with
     * horizontal scrolling.
     */
    public final boolean showsPageNoLabel() {
        if (this.epubCtl == null) {
            Log.e("Dev-E", "prvSupportTvPageNo(): mCtl == null");
            return false;
        }

        if (this.epubCtl.navigation.isPrePaginated()) {
            return false;
        }

        return this.app.isEpubScrollHorizontal();
    }

    /**
     * Pre-paginated books always show the seek-bar page label; reflowable books show it only with
     * horizontal scrolling.
     */
    public final boolean showsPageNoWithSeekBar() {
        if (this.epubCtl == null) {
            Log.e("Dev-E", "prvSupportTvPageNoWithSeekBar(): mCtl == null");
            return false;
        }

        if (this.epubCtl.navigation.isPrePaginated()) {
            return true;
        }

        return this.app.isEpubScrollHorizontal();
    }

    public final void toggleToolBar() {
        // Hides both bars when the action bar is on screen, and shows them otherwise; the task
        // runs inline on the UI thread and is posted there from other threads.
        final boolean visible = this.actionBar != null && this.actionBar.isShown();
        if (visible) {
            final HideToolBarTask hideTask = new HideToolBarTask(this.actionBar, this.findViewById(com.galmebex.dp.books.lib.android.R.id.epub_bottom));
            if (UtilityKt.isMainThread("hideToolBar()")) {
                hideTask.run();
            } else {
                this.runOnUiThread(hideTask);
            }
        } else {
            final ShowToolBarTask showTask = new ShowToolBarTask(this.actionBar, this.findViewById(com.galmebex.dp.books.lib.android.R.id.epub_bottom));
            if (UtilityKt.isMainThread("showToolBar()")) {
                showTask.run();
            } else {
                this.runOnUiThread(showTask);
            }
        }
    }

    public void reloadHtml2(@Nullable StartPara startPara) {
        // Reloads from the current container's first chapter; with no chapter, nothing is loaded.
        final Integer chapter = currentContainer.getStartChapter();
        if (chapter == null) {
            Log.e("Dev-E", "reloadHtml(): chapter == null");
        } else {
            loadChapterWithAnchor(chapter, startPara);
        }
    }

    public void updatePageNoViews() {
        // Turns the two page labels on or off from showsPageNoLabel and showsPageNoWithSeekBar.
        final int tvPageNoVisibility = this.showsPageNoLabel() ? View.VISIBLE : View.GONE;
        this.findViewById(com.galmebex.dp.books.lib.android.R.id.tvPageNo).setVisibility(tvPageNoVisibility);
        final int tvPageNoWithSeekBarVisibility = !this.showsPageNoWithSeekBar() ? View.GONE : View.VISIBLE;
        this.findViewById(com.galmebex.dp.books.lib.android.R.id.tvPageNoWithSeekBar).setVisibility(tvPageNoWithSeekBarVisibility);
    }

    // 把現在必要的頁面容器弄到最前
    public void bringContainerToFront() {
        // Only the current container stays visible; the other two stay loaded but are hidden.
        this.currentContainer.bringToFront();
        this.currentContainer.setVisibility(View.VISIBLE);
        this.prevContainer.setVisibility(View.INVISIBLE);
        this.nextContainer.setVisibility(View.INVISIBLE);
    }

    public void removeTempWebView() {
        // Does nothing when there is no temporary WebView.
        if (tempWebView != null) {
            final RelativeLayout rlWebViewBackground = (RelativeLayout) findViewById(com.galmebex.dp.books.lib.android.R.id.rlWebViewBackground);
            rlWebViewBackground.removeView(EpubAct.this.tempWebView);
            EpubAct.this.tempWebView = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.galmebex.dp.books.lib.android.R.layout.act_epub);

        final BookInfo simpLib;
        final AccountInfo enjoyUser;
        final AbsShelfBook<?> shelfBook;

        // 是用來重建在螢幕旋轉時釋放掉的資料
        final RetainedState payload = (RetainedState) takeRetainedTask();
        // A retained payload takes priority over the intent extras.
        if (payload != null) {
            // 初值由保留 fragment 來管
            simpLib = payload.bookInfo;
            enjoyUser = payload.account;
            shelfBook = payload.shelfBook;
        } else {
            // 初值由 intent 來傳遞
            final Intent intent = this.getIntent();
            simpLib = (BookInfo) intent.getSerializableExtra("simpLib");
            enjoyUser = (AccountInfo) intent.getSerializableExtra("enjoyUser");
            shelfBook = (AbsShelfBook<?>) intent.getSerializableExtra("shelfBook");
        }

        // Any missing input, or an EpubException from the constructor, leaves the book null, and
        // the activity then finishes.
        EpubBook outterCtl = null;
        if (simpLib == null) {
            Log.e("Dev-E", "prvPrepareData(): simpLib == null");
        } else if (enjoyUser == null) {
            Log.e("Dev-E", "prvPrepareData(): enjoyUser == null");
        } else if (shelfBook == null) {
            Log.e("Dev-E", "prvPrepareData(): shelfBook == null");
        } else {
            try {
                final EpubAct epubAct = this;
                outterCtl = new EpubBook(epubAct, simpLib, enjoyUser, shelfBook);
            } catch (EpubBook.EpubException e) {
                Log.e("Dev-E", "prvPrepareData(): e = " + e);
            }
        }

        this.epubCtl = outterCtl;
        if (this.epubCtl == null) {
            Log.e("Dev-E", this + ".onCreate(): mCtl == null");
            finish();
            return;
        }

        // A rendition orientation of "landscape" locks the screen to landscape.
        if (this.epubCtl.navigation.book.rendition.orientation.equals("landscape")) {//強制方向
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        DimRegistry.reset();

        AppContext.refreshDisplay(this);

        // 找出換成像素後仍不小於理想寬度的最大 dp 寬
        final DisplayMetrics metrics = ContextUtils.getDisplayMetrics(this);
        final int dispWidth2 = metrics.widthPixels;

        final float logicalDensity = this.getResources().getDisplayMetrics().density;
        // Starts at the screen width in dp and decreases by 1 dp until the pixel width is at least
        // outAp times density; if it falls below 95% of the screen width, for example under 1026
        // px on a 1080 px screen, it takes width/density instead.
        int outAp = (int) (dispWidth2 / logicalDensity);
        while (true) {
            int pixelI = ContextUtils.dipToPxInt(this, outAp);
            float idealWidth = outAp * metrics.density;
            if (pixelI < idealWidth) {
                if (pixelI < dispWidth2 * .95) {
                    Log.w("Dev-W", "************************************************");
                    Log.w("Dev-W", "calStandardWidthForReflow(): pixelI < dispWidth * 0.95");
                    Log.w("Dev-W", "calStandardWidthForReflow(): pixelI = " + pixelI);
                    Log.w("Dev-W", "calStandardWidthForReflow(): dispWidth = " + dispWidth2);
                    Log.w("Dev-W", "************************************************");
                    outAp = (int) (dispWidth2 / this.getResources().getDisplayMetrics().density);
                    break;
                }
            } else {
                break;
            }
            --outAp;
        }

        // reflowPadding keeps the width in dp and reflowOffset the same width in pixels;
        // createWebView uses reflowOffset as the WebView width.
        UdnWebView.reflowPadding = outAp;
        UdnWebView.reflowOffset = ContextUtils.dipToPxInt(this, outAp);
        EpubAct.contentWidth = AppContext.screenWidth - ContextUtils.dipToPxInt(this, 110);

        // 依螢幕尺寸決定字級
        final int screenSize = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Font size options by screen class: large uses 18/36/54, extra large 24/48/72, and every
        // other size 12/24/36.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            FontSizes.sizeValues = new int[]{18, 36, 54};
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            FontSizes.sizeValues = new int[]{24, 48, 72};
        } else {
            FontSizes.sizeValues = new int[]{12, 24, 36};
        }
        AppContext.imageCache.clear();

        // Unlimited books get neither the view_screen event nor a sync controller, so their
        // bookmarks, notes and progress are never saved here.
        if (!((LendFormat) this.epubCtl.epubFile).isUnlimited()) {
            if (this.app.isLoggedIn()) {
                EpubBook epubBook = this.epubCtl;
                if (epubBook != null) {
                    Book lendBook = epubBook.epubFile;
                    ExportInfo exportInfo = ExportInfo.of(this.app, lendBook);
                    BookInfo bookContext = this.epubCtl.bookContext;
                    LendBook book = ((LendFormat) lendBook).lendBook;
                    String url = UrlTemplates.buildReadUrl(bookContext, book.sort, exportInfo.category, exportInfo.subCategory, book.title, "EPUB");
                    this.logEvent2("view_screen", "screen_name", url);
                }
            }

            try {
                this.syncCtl = new FullSyncController(this.app, this.epubCtl.settings, this.epubCtl.epubFile, new SyncCallback());
            } catch (IOException e) {
                Log.e("Dev-E", "onCreate(): e = " + e);
            }
        }

        this.pageCalcState = new ReaderManager(this.epubCtl, this);

        final EpubBook epubCtl = this.epubCtl;
        this.actionBar = (LinearLayout) this.findViewById(com.galmebex.dp.books.lib.android.R.id.epub_actionbar);
        this.actionBar.setOnClickListener(null);
        this.actionBar.findViewById(com.galmebex.dp.books.lib.android.R.id.tvTest).setVisibility(View.GONE);

        final ImageView ivBack = (ImageView) this.findViewById(com.galmebex.dp.books.lib.android.R.id.ivBack);
        final ReaderActionClick click1 = new ReaderActionClick(this);
        ivBack.setOnClickListener(click1);

        final int touchTint1 = AppContext.tintColor;
        ivBack.setOnTouchListener(new TintTouchListener(touchTint1));

        final ImageView cataBookmarkNote = (ImageView) this.findViewById(com.galmebex.dp.books.lib.android.R.id.ivCataBookmarkNote);
        final CatalogClick click2 = new CatalogClick(this);
        cataBookmarkNote.setOnClickListener(click2);

        final int touchTint2 = AppContext.tintColor;
        cataBookmarkNote.setOnTouchListener(new TintTouchListener(touchTint2));

        final ImageView ivEpBook = (ImageView) this.findViewById(com.galmebex.dp.books.lib.android.R.id.ivEpBook);
        final SearchClick click3 = new SearchClick(this);
        ivEpBook.setOnClickListener(click3);
        final int touchTint4 = AppContext.tintColor;
        ivEpBook.setOnTouchListener(new TintTouchListener(touchTint4));

        final ImageView ivSearch = (ImageView) this.findViewById(com.galmebex.dp.books.lib.android.R.id.ivSearch);
        final ShowPanelClick click4 = new ShowPanelClick(this);
        ivSearch.setOnClickListener(click4);
        final int touchTint5 = AppContext.tintColor;
        ivSearch.setOnTouchListener(new TintTouchListener(touchTint5));

        final ImageView ivNote = (ImageView) this.findViewById(com.galmebex.dp.books.lib.android.R.id.ivNote);
        // The note button appears only for pre-paginated books, and the settings button below only
        // for reflowable ones.
        if (!epubCtl.navigation.isPrePaginated()) {
            ivNote.setVisibility(View.GONE);
        } else {
            ivNote.setVisibility(View.VISIBLE);
            final OpenNoteClick listener7 = new OpenNoteClick(this);
            ivNote.setOnClickListener(listener7);
            ImageTintHelper.applyTintOnTouch(AppContext.tintColor, ivNote);
        }

        final ImageView ivSetting = (ImageView) this.findViewById(com.galmebex.dp.books.lib.android.R.id.ivSetting);
        if (epubCtl.navigation.isPrePaginated()) {
            ivSetting.setVisibility(View.GONE);
        } else {
            ivSetting.setVisibility(View.VISIBLE);
            final SettingClickListener listener8 = new SettingClickListener();
            ivSetting.setOnClickListener(listener8);
            ImageTintHelper.applyTintOnTouch(AppContext.tintColor, ivSetting);
        }

        final ImageView ivBookmark = (ImageView) this.findViewById(com.galmebex.dp.books.lib.android.R.id.ivBookmark);
        final BookmarkClickListener bookmarkClickListener = new BookmarkClickListener();
        ivBookmark.setOnClickListener(bookmarkClickListener);

        int touchTint3 = AppContext.tintColor;
        ivBookmark.setOnTouchListener(new TintTouchListener(touchTint3));

        final TextView tvTitle = (TextView) this.findViewById(com.galmebex.dp.books.lib.android.R.id.epub_tv_title);
        tvTitle.setText(((LendFormat) epubCtl.epubFile).lendBook.title);

        this.findViewById(com.galmebex.dp.books.lib.android.R.id.rlWebView).setOnClickListener(null);

        // The layout's flCont1, flCont2 and flCont3 start as current, previous and next; flips
        // then swap these roles.
        this.currentContainer = (FlUdnWebViewContainer) this.findViewById(com.galmebex.dp.books.lib.android.R.id.flCont1);
        this.prevContainer = (FlUdnWebViewContainer) this.findViewById(com.galmebex.dp.books.lib.android.R.id.flCont2);
        this.nextContainer = (FlUdnWebViewContainer) this.findViewById(com.galmebex.dp.books.lib.android.R.id.flCont3);
        this.dictionaryBlock = this.findViewById(com.galmebex.dp.books.lib.android.R.id.epub_block_dictionary);

        // Must exist before restoreReadPrefPages, which resets it or sets its maximum.
        this.seekBarCtl = new ReaderProgressBar(epubCtl);

        hideToolBarsOnFirstOpen(this.app, this.actionBar, this.findViewById(com.galmebex.dp.books.lib.android.R.id.epub_bottom));

        this.findViewById(com.galmebex.dp.books.lib.android.R.id.tvTestInfo).setVisibility(View.GONE);

        this.popupCtl = new SearchPanel(this.epubCtl, this, this.findViewById(com.galmebex.dp.books.lib.android.R.id.rlMain));
        this.dictionaryCtl = new DictionaryPanel(this, this.dictionaryBlock);

        // Must exist before restoreReadPrefPages, which starts counting only when this WebView is
        // present.
        UdnWebView temp = this.createWebView();
        this.paginationWebView = temp;
        EpubAct.setupWebView(this.epubCtl, temp);

        this.updatePageNoViews();

        final View settingBlock = this.findViewById(com.galmebex.dp.books.lib.android.R.id.epub_setting_block);
        final EpubBook epub = this.epubCtl;
        this.settingCtl = new SettingsPanel(this, settingBlock, epub.bookFile.hasBothFiles(), epub.epubFile);
        // Each container gets the book before restoreReadPrefPages runs.
        this.currentContainer.setBook(epub);
        this.prevContainer.setBook(epub);
        this.nextContainer.setBook(epub);

        final View noteBlock = this.findViewById(com.galmebex.dp.books.lib.android.R.id.epub_note_block);
        this.noteBlockCtl = new NoteEditor(noteBlock, new NoteCallback());
        restoreReadPrefPages();

        // Once the engine starts, it sets the Taiwan locale and speaks an empty string; exceptions
        // are logged, and the init status is not checked.
        tts = new TextToSpeech(this.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                try {
                    EpubAct.this.tts.setLanguage(Locale.TAIWAN);
                    EpubAct.this.tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
                } catch (Exception e) {
                    ErrorLogger.logWithException("TextToSpeech.onInit(): e = ", e, "Dev-E");
                }
            }
        });

        final LinearLayout bottomForm = (LinearLayout) this.findViewById(com.galmebex.dp.books.lib.android.R.id.epub_bottom);
        bottomForm.setOnClickListener(null);
        final EpubBook epubCtl2 = this.epubCtl;

        // App type 102 with a network connection asks for the EP book URL of this book's id;
        // ShowEpubListener handles the reply.
        if (this.app.getAppType() == 102) {
            if (ContextUtils.isNetworkAvailable(this)) {
                final String idString = BookFiles.getBookId(epubCtl2.epubFile);
                final String formatUrl = "https://reading.example/ep/getEpBook?id=[id]";
                final String url = formatUrl.replace("[id]", idString);
                new ShowEpubListener(this).launch2(new HttpFetchTask.UrlRequest(url), null);
            }
        }

        // Records this book in the recent list with the current time.
        RecentBookList.saveRecentBook(this.app, this.epubCtl.settings, this.epubCtl.bookFile, this.epubCtl.epubFile, new Date());

        if (this.app.getAppType() == 101) {
            sendEvent2(this.app, this.getScreenName2(), "閱讀", "開啟 - EPUB", this.getBookLabel());
            sendPageView2(this.app, this.getScreenName2());
        }

        final FlUdnWebViewContainer prevContainer2 = this.prevContainer;
        final FlUdnWebViewContainer currentContainer2 = this.currentContainer;
        final FlUdnWebViewContainer nextContainer2 = this.nextContainer;
        // Resets the shared _screenRect to top/left -999 and right/bottom 0 and zeroes the run
        // count before each container posts its FlWebViewContRectRunnable to run after layout.
        FlWebViewContRectRunnable.runCount = 0;
        final FloatRect defaultRect = FlUdnWebViewContainer._screenRect;
        defaultRect.setTop(-999.0F);
        defaultRect.setLeft(-999.0F);
        defaultRect.setRight(0.0F);
        defaultRect.setBottom(0.0F);
        prevContainer2.post(new FlWebViewContRectRunnable(this, prevContainer2));
        currentContainer2.post(new FlWebViewContRectRunnable(this, currentContainer2));
        nextContainer2.post(new FlWebViewContRectRunnable(this, nextContainer2));
        this.updateBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.tts != null) {
            this.tts.shutdown();
            this.tts = null;
        }

        final ReaderManager manager = this.pageCalcState;
        if (manager != null) {
            if (manager.calPageList != null) {
                manager.calPageList = null;
            }
        }

        if (this.epubCtl == null) {
            Log.e("Dev-E", "prvRegisterRetainData(): mCtl == null");
        } else {
            final RetainedState payload = new RetainedState();
            payload.bookInfo = this.epubCtl.bookContext;
            payload.account = this.epubCtl.settings;
            payload.shelfBook = this.epubCtl.bookFile;
            final RetainedFragment retainedFragment = this.retainedFragment;
            if (retainedFragment != null) {
                retainedFragment.payload = payload;
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.settingCtl.rootView.isShown()) {
                this.settingCtl.hidePanel();
            } else if (this.noteBlockCtl.view.isShown()) {
                this.noteBlockCtl.close();
            } else if (this.catalogCtl != null && this.catalogCtl.view.isShown()) {
                this.catalogCtl.hide();
            } else {
                if (this.popupCtl.searchBlock.isShown()) {
                    this.popupCtl.hideSearch();
                } else if (this.dictionaryCtl.view.isShown()) {
                    final DictionaryPanel dictionaryCtl = this.dictionaryCtl;
                    if (dictionaryCtl.view.isShown()) {
                        dictionaryCtl.view.setVisibility(View.GONE);
                    }
                } else {
                    this.goBack2();
                }
                return false;
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.epubCtl == null) {
            Log.e("Dev-E", "onPause(): mCtl == null");
            return;
        }

        if (this.isPaginationEnabled()) {
            if (this.readingRecord != null) {
                final ReadingInfoProvider infoProvider = new ReadingInfoProvider();
                final AnalyticsTracker analytics = this.getAnalytics();
                readingRecord.reportStats(this.app, infoProvider, analytics, this.epubCtl.bookContext, this.epubCtl.epubFile);
            }
        }

        final FullSyncController syncCtl = this.syncCtl;
        // Each break leaves only the sync saving; the speech stop below still runs.
        syncBlock:
        if (syncCtl != null) {
            final Date timestamp = new Date();
            final FlUdnWebViewContainer flCont = this.currentContainer;
            if (!UtilityKt.isMainThread("SyncCtlEpub.onPause()")) {
                break syncBlock;
            }

            final EpubBook epub = this.epubCtl;
            if (epub == null) {
                Log.e("Dev-E", "SyncCtlEpub.onPause(): epubCtl == null");
                break syncBlock;
            }

            final RecordInfo pageAnc;
            // For fixed layouts, progress points at the container's last chapter with a "CFI_"
            // title and a page ratio taken at position 0.
            if (flCont.isFixedLayout()) {
                final Integer endChapter = flCont.getEndChapter();
                if (endChapter == null) {
                    Log.e("Dev-E", "SyncCtlEpub.onPause(): endChapter == null");
                    break syncBlock;
                }

                pageAnc = new RecordInfo();
                pageAnc.kind = endChapter;
                final String cfiStr = epub.composeCfiStrHtml2(endChapter);
                if (cfiStr != null) {
                    pageAnc.title = "CFI_" + cfiStr;
                } else {
                    Log.e("Dev-E", "SyncCtlEpub.onPause(): cfiStr == null");
                    Log.e("Dev-E", "SyncCtlEpub.onPause(): endChapter = " + endChapter);
                }
                pageAnc.score = epub.getPageRatio(new FloatPair(endChapter, Integer.valueOf(0), 0));
            } else {
                // Reflowable progress comes from the anchor of the first WebView's current page.
                pageAnc = this.pageCalcState.getPageAnc(flCont.getWebView1());
            }

            // Without an anchor, the stored progress stays unchanged, but the lists are still
            // saved and the upload still starts.
            if (pageAnc != null) {
                final LocationProgress progress = (LocationProgress) syncCtl.progress;
                progress.setTimestamp(timestamp);
                progress.startIndex = pageAnc.kind;
                progress.locRatio = pageAnc.score;
                progress.anchorText = pageAnc.title;
                progress.endIndex = pageAnc.count;
                progress.textSnippet = pageAnc.summary;
                progress.saveToPref(syncCtl.app, ((LendFormat) syncCtl.bookFile).composeCacheName(syncCtl.user));
            }

            ((AnchorSyncList) syncCtl.bookmarks).saveFromFile(syncCtl.app, syncCtl.user, syncCtl.bookFile);
            ((EpubNoteList) syncCtl.notes).saveFromFile(syncCtl.app, syncCtl.user, syncCtl.bookFile);
            ((SyncPageList) syncCtl.lines).saveFromFile(syncCtl.app, syncCtl.user, syncCtl.bookFile);
            ((PageSyncList) syncCtl.lights).saveFromFile(syncCtl.app, syncCtl.user, syncCtl.bookFile);
            syncCtl.startUpload();
        }

        final TextToSpeech tts = this.tts;
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.epubCtl == null) {
            Log.e("Dev-E", "onResume(): mCtl == null");
            return;
        } else if (this.isPaginationEnabled()) {
            final AccountInfo account = this.epubCtl.settings;
            final Book lendBook = this.epubCtl.epubFile;
            final String bookId = BookFiles.getBookId(lendBook);
            final LendFormat lendBookFile = (LendFormat) lendBook;
            this.readingRecord = new ReadStat(
                    bookId,
                    lendBookFile.getItemIdString(),
                    lendBookFile.lendBook.sort,
                    account.account,
                    account.businessId
            );

            this.readingRecord.startTime = new Date().getTime() / 1000L;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.epubCtl == null) {
            Log.e("Dev-E", "onSaveInstanceState(): mCtl == null");
            return;
        }

        outState.putSerializable("simpLib", this.epubCtl.bookContext);
        outState.putSerializable("enjoyUser", this.epubCtl.settings);
        outState.putSerializable("shelfBook", this.epubCtl.bookFile);
    }

    // 刪除筆記
    public void deleteNote3(@NonNull SyncItem<?> syncNote) {
        if (!(syncNote instanceof EpubNote)) {
            Log.e("Dev-E", "deleteNote(): !(syncNote instanceof SyncNoteEpub)");
            Log.e("Dev-E", "deleteNote(): syncNote = " + syncNote);
            return;
        }

        final EpubNote epubSyncNote = (EpubNote) syncNote;

        final Date now = new Date();
        if (!epubSyncNote.mDisabled) {
            epubSyncNote.mDisabled = true;
            epubSyncNote.setTimestamp(now);
        }

        // A note missing from the synced list is only logged; the on-page cleanup still goes on.
        if (this.syncCtl != null) {
            final EpubNoteList noteList = (EpubNoteList) this.syncCtl.notes;
            if (!noteList.contains(epubSyncNote)) {
                Log.e("Dev-E", "deleteNote(): !mSyncCtl.getPara().getNoteList().contains(syncNote2)");
                Log.e("Dev-E", "deleteNote(): syncNote2 = " + epubSyncNote);
            }
        }

        final Integer chapter = this.currentContainer.getStartChapter();
        if (chapter == null) {
            Log.e("Dev-E", "deleteNote(): chapter == null");
            return;
        }

        // Only a note in the chapter shown at the start of the current container can be removed
        // from the page through JavaScript.
        if (chapter.equals(epubSyncNote.chapterIndex)) {
            final JsInterface jsInterface = this.currentContainer.getWebView1().getJsInterface();
            if (jsInterface != null) {
                Integer x = null;
                Integer y = null;

                // 同組已無其他筆記時，才移除頁面上的群組圖示
                final FullSyncController sync = this.syncCtl;
                // The group icon goes only when listByBookId returns no notes for the group id.
                if (epubSyncNote.bookId2 != null && sync != null) {
                    if (((ArrayList<?>) ((EpubNoteList) sync.notes).listByBookId(epubSyncNote.bookId2)).size() == 0) {
                        Pair groupIconPos;
                        final String groupId = epubSyncNote.bookId2;
                        if (groupId != null) {
                            try {
                                // The group id must read "Xpx-Ypx"; for example, "120px-45px"
                                // gives x 120 and y 45. A negative coordinate such as "-5px-10px"
                                // splits into three parts and is rejected.
                                final String[] inputStrAry = groupId.split("-");
                                if (inputStrAry.length != 2) {
                                    Log.e("Dev-E", "getGroupIconHtmlPos(): Unexpected mGroupId <" + epubSyncNote.bookId2 + ">");
                                    groupIconPos = null;
                                } else if (!inputStrAry[0].endsWith("px")) {
                                    Log.e("Dev-E", "getGroupIconHtmlPos(): Unexpected mGroupId <" + epubSyncNote.bookId2 + ">");
                                    groupIconPos = null;
                                } else if (inputStrAry[1].endsWith("px")) {
                                    inputStrAry[0] = inputStrAry[0].substring(0, inputStrAry[0].length() - 2);
                                    inputStrAry[1] = inputStrAry[1].substring(0, inputStrAry[1].length() - 2);

                                    final int parsedX = Integer.parseInt(inputStrAry[0]);
                                    final int parsedY = Integer.parseInt(inputStrAry[1]);
                                    groupIconPos = new FloatPair(Integer.valueOf(parsedX), Integer.valueOf(parsedY), 3);
                                } else {
                                    Log.e("Dev-E", "getGroupIconHtmlPos(): Unexpected mGroupId <" + epubSyncNote.bookId2 + ">");
                                    groupIconPos = null;
                                }
                            } catch (Exception e) {
                                Log.e("Dev-E", "getGroupIconHtmlPos(): e = " + e);
                                Log.e("Dev-E", "getGroupIconHtmlPos(): mGroupId = " + epubSyncNote.bookId2);
                                groupIconPos = null;
                            }
                        } else {
                            groupIconPos = null;
                        }

                        if (groupIconPos != null) {
                            x = (Integer) groupIconPos.first;
                            y = (Integer) groupIconPos.second;
                        }
                    }
                } else {
                    Log.e("Dev-E", "deleteNote(): groupIconPos == null");
                    Log.e("Dev-E", "deleteNote(): syncNote2 = " + epubSyncNote);
                }

                // With both coordinates, the script removeNoteGroup(120, 45) runs in the page
                // through a javascript URL.
                if (x != null && y != null) {
                    final int xValue = x;
                    final int yValue = y;
                    final int xInt = Math.round(xValue);
                    final int yInt = Math.round(yValue);
                    final String template = "removeNoteGroup(%d, %d)";
                    final String script = StringHelper.formatLocale(template, Integer.valueOf(xInt), Integer.valueOf(yInt));
                    final UdnWebView webView = jsInterface.webView;
                    webView.loadUrl(UtilityKt.toJavascriptUrl(script));
                }
            }
        } else {
            Log.e("Dev-E", "deleteNote(): !chapter.equals(syncNote2.getChapter())");
            Log.e("Dev-E", "deleteNote(): chapter = " + chapter);
            Log.e("Dev-E", "deleteNote(): syncNote2.getChapter() = " + epubSyncNote.chapterIndex);
        }
    }

    /**
     * Host that CatalogPanel uses for strings, settings, note export and deletion, and for jumps
     * to notes, table-of-contents links and bookmarks.
     */
    public class CatalogCallback implements CatalogPanel.UriHost {

        public CatalogCallback() {}

        @Override
        @NonNull
        public String getString3(int resId, Object... formatArgs) {
            return EpubAct.this.getLocalizedContext().getString(resId, formatArgs);
        }

        @Override
        @NonNull
        public AppContext getSettings() {
            return EpubAct.this.app;
        }

        @Override
        @NonNull
        public Activity getActivity() {
            return EpubAct.this;
        }

        @Override
        public void onExport() {
            final FullSyncController syncCtl = EpubAct.this.syncCtl;
            if (syncCtl != null) {
                final EpubBook epub = EpubAct.this.epubCtl;
                if (epub != null) {
                    SyncSUtilSend(epub, syncCtl);
                }
            }
        }

        private void SyncSUtilSend(@NonNull EpubBook epub, @NonNull FullSyncController syncCtl) {
            // Emails the sync controller's notes under the book title.
            SyncUtil.sendNotesByEmail(EpubAct.this, ((LendFormat) epub.epubFile).lendBook.title, syncCtl.notes);
        }

        @Override
        public void deleteNote4(@NonNull SyncItem<?> item) {
            EpubAct.this.deleteNote3(item);
        }

        @Override
        public void openNote(@NonNull SyncItem<?> what) {
            if (!(what instanceof EpubNote)) {
                Log.e("Dev-E", "onNoteItemClick(): !(note instanceof SyncNoteEpub)");
                Log.e("Dev-E", "onNoteItemClick(): note = " + what);
                return;
            }

            final EpubNote note = (EpubNote) what;
            EpubAct.this.jumpToSyncItem(note);
            EpubAct.this.noteBlockCtl.show(note);
        }

        // 在目錄上點選某個連結後，會來到這裡
        @Override
        public void openUri(@NonNull String uri) {
            final EpubBook epub = EpubAct.this.epubCtl;
            StartPara startPara = null;
            final ItemRefList itemRefList = epub == null ? null : epub.getItemRefList();
            if (itemRefList == null) {
                return;
            }

            final Integer chapter = itemRefList.getMatchHrefIndex(uri);
            if (chapter == null) {
                LogHelper.logError("Dev-E", "onCatItemClick(): chapter == null", "onCatItemClick(): absPath = ", uri, "Dev-E");
                return;
            }

            String elementId;
            try {
                // Example: href "Text/ch3.xhtml" and uri "Text/ch3.xhtml#sec2" give element id
                // "sec2"; a uri with no fragment keeps the "null_elem_id" marker.
                final String hrefPath = itemRefList.get(chapter).item.href;
                if (uri.length() > hrefPath.length()) {
                    final String anchortail = uri.substring(hrefPath.length());
                    if (anchortail.startsWith("#")) {
                        elementId = anchortail.substring(1);
                    } else {
                        Log.i("Dev-I", "onCatItemClick(): !elemId.startsWith(#)");
                        elementId = "null_elem_id";
                    }
                } else {
                    elementId = "null_elem_id";
                }
            } catch (Exception e) {
                ErrorLogger.logWithException("onCatItemClick(): e = ", e, "Dev-E");
                elementId = "null_elem_id";
            }

            // With no element id, the chapter loads without a start anchor.
            if (!elementId.equals("null_elem_id")) {
                startPara = new StartPara();
                startPara.chapterRef = new ChapterRef(elementId);
            }

            EpubAct.this.loadChapter(chapter, startPara);
        }

        @Override
        public void openBookmark(@NonNull BaseSyncItem<?> what) {
            if (what instanceof AnchorSyncItem) {
                final AnchorSyncItem bookmark = (AnchorSyncItem) what;
                EpubAct.this.jumpToSyncItem(bookmark);
            } else {
                Log.e("Dev-E", "onBookmarkItemClick(): !(bookmark instanceof SyncBookmarkEpub)");
                Log.e("Dev-E", "onBookmarkItemClick(): bookmark = " + what);
            }
        }

    }

    /**
     * Composes chapter HTML in doInBackground and applies it to a container in onPostExecute; both
     * the activity and the container are held weakly, so a collected container drops the result.
     */
    public static class LoadHtmlTask extends AsyncTask {
        @NonNull
        public final WeakReference<EpubAct> activityRef;
        public final int chapter;
        @Nullable
        public final StartPara startPara;
        @NonNull
        public final WeakReference<FlUdnWebViewContainer> containerRef;
        @Nullable
        public final LoadDoneCallback callback;

        public LoadHtmlTask(@NonNull EpubAct act, int chapter, @Nullable StartPara startPara, @NonNull FlUdnWebViewContainer container,
                @Nullable LoadDoneCallback callback) {
            this.activityRef = new WeakReference<>(act);
            this.chapter = chapter;
            this.startPara = startPara;
            this.containerRef = new WeakReference<>(container);
            this.callback = callback;
        }

        /**
         * A null chapter, a missing book, or no next reading index resets the container instead of
         * loading; no callback is passed, so this load does not chain further.
         */
        public static void loadNext(EpubAct act, Integer chapter, FlUdnWebViewContainer container) {
            if (chapter == null) {
                Log.e("Dev-E", "PrvAsyncLoadHtml.loadNext(): chapter == null");
                container.reset();
                return;
            }

            final EpubBook epub = act.epubCtl;
            if (epub == null) {
                Log.e("Dev-E", "PrvAsyncLoadHtml.loadNext(): epubCtl == null");
                container.reset();
                return;
            }

            final Integer nextChapter = epub.getItemRefList().nextReadingIndex(chapter);
            if (nextChapter == null) {
                container.reset();
            } else {
                startLoad(act, nextChapter, null, container, null);
            }
        }

        /**
         * Mirror of loadNext, using previousReadingIndex.
         */
        public static void loadPrev(EpubAct act, Integer chapter, FlUdnWebViewContainer container) {
            if (chapter == null) {
                Log.e("Dev-E", "PrvAsyncLoadHtml.loadPrev(): chapter == null");
                container.reset();
                return;
            }

            final EpubBook epub = act.epubCtl;
            if (epub == null) {
                Log.e("Dev-E", "PrvAsyncLoadHtml.loadPrev(): epubCtl == null");
                container.reset();
                return;
            }

            final Integer prevChapter = epub.getItemRefList().previousReadingIndex(chapter);
            if (prevChapter == null) {
                container.reset();
            } else {
                startLoad(act, prevChapter, null, container, null);
            }
        }

        /**
         * Runs on the activity's executor rather than the default AsyncTask one.
         */
        @SuppressWarnings("unchecked")
        public static void startLoad(@NonNull EpubAct act, int chapter, @Nullable StartPara startPara,
                @NonNull FlUdnWebViewContainer container, @Nullable LoadDoneCallback callback) {
            final AsyncTask<Integer, Void, PageLoadParams> task = new LoadHtmlTask(act, chapter, startPara, container, callback);
            task.executeOnExecutor(act.getExecutor(), new Integer[0]);
        }

        @Override
        public Object doInBackground(Object[] params) {
            final EpubAct act = this.activityRef.get();
            PageLoadParams loadPara = null;
            if (act == null) {
                Log.e("Dev-E", "PrvAsyncLoadHtml.doInBackground(): epubAct == null");
            } else {
                final EpubBook epub = act.epubCtl;
                if (epub == null) {
                    Log.e("Dev-E", "PrvAsyncLoadHtml.doInBackground(): epubCtl == null");
                } else {
                    // Right-to-left books pass the two integer arguments to compose in the
                    // opposite order.
                    loadPara = epub.navigation.isRtl() ? PageLoadParams.compose(epub, 2, 1, this.chapter, this.startPara)
                            : PageLoadParams.compose(epub, 1, 2, this.chapter, this.startPara);
                }
            }
            return loadPara;
        }

        @Override
        public void onPostExecute(Object result) {
            final PageLoadParams loadPara = (PageLoadParams) result;
            final FlUdnWebViewContainer container = this.containerRef.get();
            if (container == null) {
                Log.e("Dev-E", "PrvAsyncLoadHtml.onPostExecute(): flCont == null");
                return;
            }

            final EpubAct act = this.activityRef.get();
            if (act == null) {
                Log.e("Dev-E", "PrvAsyncLoadHtml.onPostExecute(): epubAct == null");
                container.reset();
                return;
            }

            final EpubBook epub = act.epubCtl;
            if (epub == null) {
                Log.e("Dev-E", "PrvAsyncLoadHtml.onPostExecute(): epubCtl == null");
                container.reset();
                return;
            }

            if (loadPara == null) {
                Log.e("Dev-E", "PrvAsyncLoadHtml.onPostExecute(): loadPara == null");
                container.reset();
                return;
            }

            container.setVisibility(View.INVISIBLE);
            container._curLayout = null;
            container._initLayout = null;
            container._epubBook = epub;
            final PageLoadParams.LoadTarget first = loadPara.first;
            final PageLoadParams.LoadTarget second = loadPara.second;
            // A spread exists only when PageLoadParams produced a second item.
            final boolean twoPages = second != null;
            // The same twoPages flag is used to compose both halves of a spread.
            final EpubBook.HtmlContent htmlAndWh1 = epub.composeHtmlCont2(first.chapter, twoPages, first.anchor);
            if (htmlAndWh1 == null) {
                Log.e("Dev-E", "FlUdnWebViewContainer.load(): htmlAndWh1 == null");
                container.webView1.clearPage();
                container.webView2.clearPage();
            } else {
                final EpubBook.HtmlContent htmlAndWh2;
                if (second == null) {
                    htmlAndWh2 = null;
                } else {
                    htmlAndWh2 = epub.composeHtmlCont2(second.chapter, twoPages, second.anchor);
                    if (htmlAndWh2 == null) {
                        Log.e("Dev-E", "FlUdnWebViewContainer.load(): htmlAndWh2 == null");
                    }
                }

                final FlUdnWebViewContainer.Layout dimInfo = new FlUdnWebViewContainer.Layout(FlUdnWebViewContainer._screenRect);
                container._curLayout = dimInfo;
                // Single page: the first WebView is sized from its viewport in dp changed to
                // pixels, and the second is hidden.
                if (htmlAndWh2 == null) {
                    final EpubBook.PageSize whData = htmlAndWh1.viewport;
                    container.webView1.setVisibility(View.VISIBLE);
                    if (whData != null) {
                        container.layoutWebViews(epub, dimInfo, ContextUtils.dipToPxInt(epub.act, ((Float) whData.expWh.first).intValue()),
                                ContextUtils.dipToPxInt(epub.act, ((Float) whData.expWh.second).intValue()));
                    } else {
                        Log.e("Dev-E", "prvSetWebViewDim1(): whData == null");
                    }
                    container.webView2.setVisibility(View.GONE);
                } else {
                    EpubBook.PageSize whData = htmlAndWh1.viewport;
                    final EpubBook.PageSize whData2 = htmlAndWh2.viewport;
                    // When choosing the viewport, a missing one takes the other; when both exist
                    // but differ, the difference is logged and the first is used.
                    if (whData == null && whData2 == null) {
                        Log.e("Dev-E", "prvDecideViewportWhData(): whData1 == null && whData2 == null");
                        whData = null;
                    } else if (whData == null) {
                        Log.e("Dev-E", "prvDecideViewportWhData(): whData1 == null");
                        whData = whData2;
                    } else if (whData2 == null) {
                        Log.e("Dev-E", "prvDecideViewportWhData(): whData2 == null");
                    } else {
                        final Pair origin = whData.originWh;
                        final boolean sameOrigin = origin == null ? whData2.originWh == null : origin.sameValues(whData2.originWh);
                        if (!sameOrigin || !whData.expWh.sameValues(whData2.expWh)) {
                            Log.e("Dev-E", "prvDecideViewportWhData(): !whData1.equalEx(whData2)");
                            Log.e("Dev-E", "prvDecideViewportWhData(): whData1 = " + whData);
                            Log.e("Dev-E", "prvDecideViewportWhData(): whData2 = " + whData2);
                        }
                    }

                    if (whData == null) {
                        Log.e("Dev-E", "prvSetWebViewDim2(): whData == null");
                    } else {
                        final int width = ContextUtils.dipToPxInt(epub.act, ((Float) whData.expWh.first).intValue());
                        final int height = ContextUtils.dipToPxInt(epub.act, ((Float) whData.expWh.second).intValue());
                        final FloatRect leftRect;
                        final FloatRect rightRect;
                        // In right-to-left spreads the first WebView goes on the right and the
                        // second on the left.
                        if (epub.navigation.isRtl()) {
                            leftRect = container.placeLeftWebView(container.webView2, width, height);
                            rightRect = container.placeRightWebView(container.webView1, width, height);
                        } else {
                            leftRect = container.placeLeftWebView(container.webView1, width, height);
                            rightRect = container.placeRightWebView(container.webView2, width, height);
                        }
                        dimInfo.contentRect.setTop(leftRect.getTop());
                        dimInfo.contentRect.setLeft(leftRect.getLeft());
                        dimInfo.contentRect.setRight(rightRect.getRight() + leftRect.getRight());
                        dimInfo.contentRect.setBottom(leftRect.getBottom());
                        dimInfo.leftRect = new FloatRect(leftRect);
                        dimInfo.rightRect = new FloatRect(rightRect);
                    }
                }

                // _initLayout keeps a copy of the layout as first loaded, while _curLayout stays
                // the working copy.
                final FlUdnWebViewContainer.Layout savedDim = new FlUdnWebViewContainer.Layout();
                container._initLayout = savedDim;
                FlUdnWebViewContainer.Layout.copyLayout(savedDim, container._curLayout);
                // Fixed-layout chapters get the container's own touch handler.
                if (epub.navigation.isFixedChapter(first.chapter)) {
                    container.setOnTouchListener(container.new TouchHandler(epub.act));
                }

                container.loadPage(epub, container.webView1, first, htmlAndWh1.content);
                // The second WebView loads only when a second item and its HTML both exist;
                // otherwise it is cleared.
                if (second != null && htmlAndWh2 != null) {
                    container.loadPage(epub, container.webView2, second, htmlAndWh2.content);
                } else {
                    container.webView2.clearPage();
                }
            }

            // Only loads started with an EpubActListener come in with a callback; they reload both
            // neighbours, and those neighbour loads pass null, so the chain stops after one level.
            final LoadDoneCallback callback = this.callback;
            if (callback != null) {
                final EpubActListener listener = (EpubActListener) callback;
                loadNext(listener.activity, container.getEndChapter(), listener.activity.nextContainer);
                loadPrev(listener.activity, container.getStartChapter(), listener.activity.prevContainer);
            }

            // The bookmark icon refreshes only when the loaded container is still the current one.
            if (container == act.currentContainer) {
                act.updateBookmarkIcon();
            }
        }

        /**
         * Marker type; onPostExecute casts a non-null callback to EpubActListener.
         */
        public interface LoadDoneCallback {}
    }

    /**
     * Opens the settings panel and stores the current reading anchor in savedState, so a settings
     * change can reload at the same spot.
     */
    public class SettingClickListener implements View.OnClickListener {

        public SettingClickListener() {}

        @Override
        public void onClick(View v) {
            // 事先取得目前閱讀位置並帶入設定頁
            final EpubAct act = EpubAct.this;
            final RecordInfo recordInfo = act.pageCalcState.getPageAnc(act.currentContainer.getWebView1());
            StartPara startPara;
            if (recordInfo == null || recordInfo.title == null) {
                Log.e("Dev-E", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                Log.e("Dev-E", "PrvOnClickListenerIvSetting.onClick(): pageAnc = " + recordInfo);
                Log.e("Dev-E", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                // With no anchor or no anchor title, savedState is set to null.
                startPara = null;
            } else {
                startPara = new StartPara();
                startPara.chapterRef = new ChapterRef(recordInfo.title, recordInfo.count);
            }

            final SettingsPanel settingCtl = EpubAct.this.settingCtl;
            if (!settingCtl.rootView.isShown()) {
                settingCtl.rootView.setVisibility(View.VISIBLE);
            }

            settingCtl.savedState = startPara;
            // Clears the brightness flag each time the panel is opened from this button.
            settingCtl.brightnessChanged = false;
        }

    }

    /**
     * Adds or removes a bookmark on the current page, choosing by the flag that onPageChanged
     * stored on the icon.
     */
    public class BookmarkClickListener implements View.OnClickListener {

        public BookmarkClickListener() {}

        @Override
        @SuppressWarnings("unchecked")
        public void onClick(View v) {
            final EpubBook epub = EpubAct.this.epubCtl;
            if (epub == null) {
                Log.e("Dev-E", "PrvOnClickListenerIvBookmark.onClick(): mCtl == null");
                return;
            }

            final Book book = epub.epubFile;
            if (syncCtl == null) {
                Log.e("Dev-E", "PrvOnClickListenerIvBookmark.onClick(): mSyncCtl == null");
                return;
            }

            final Integer chapter = currentContainer.getStartChapter();
            if (chapter == null) {
                Log.e("Dev-E", "PrvOnClickListenerIvBookmark.onClick(): chapter == null");
                return;
            }

            final ImageView ivBookmark = (ImageView) v;
            final ImageViewState viewState = ImageViewState.getOrCreate(ivBookmark);
            // Removing disables every active bookmark in this chapter whose sortIndex equals the
            // first WebView's current page, all with the same timestamp.
            if (viewState.flag) {
                final int value = currentContainer.getWebView1().getCurPage();
                final AnchorSyncList bookmarks = (AnchorSyncList) syncCtl.bookmarks;
                final Date now = new Date();
                for (AnchorSyncItem bookmark : (ArrayList<AnchorSyncItem>) (ArrayList) bookmarks.getItemsForSection(chapter)) {
                    final Integer page = bookmark.sortIndex;
                    if (page != null && page == value && !bookmark.mDisabled) {
                        bookmark.mDisabled = true;
                        bookmark.setTimestamp(now);
                    }
                }

                ivBookmark.setImageResource(com.galmebex.dp.books.lib.android.R.drawable.icon_bookmark_off);
            } else {
                if (app.getAppType() == 101) {
                    final String screenName = getScreenName2();
                    sendEvent2(app, screenName, "EPUB閱讀", "書籤", getBookLabel());
                }

                // Fixed-layout chapters get a bookmark at sortIndex 0 with a "CFI_" anchor;
                // reflowable ones take the page anchor and the current page as sortIndex.
                if (isChapterSynced(chapter)) {
                    final FullSyncController syncCtl = EpubAct.this.syncCtl;
                    final EpubBook epubCtl = EpubAct.this.epubCtl;
                    final int chapterIndex = chapter;
                    final String cfiStr = epubCtl.composeCfiStrHtml2(chapterIndex);

                    final AnchorSyncList bookmarks = (AnchorSyncList) syncCtl.bookmarks;
                    final Date now = new Date();
                    final AnchorSyncItem bookmark = new AnchorSyncItem(bookmarks.mSyncType, now);
                    bookmark.sectionIndex = chapterIndex;
                    bookmark.sortIndex = 0;
                    if (cfiStr != null) {
                        bookmark.anchorText = "CFI_" + cfiStr;
                    } else {
                        Log.e("Dev-E", "markFix(): cfiStr == null");
                    }
                    bookmarks.add(bookmark);
                } else {
                    final FullSyncController syncCtl = EpubAct.this.syncCtl;
                    final ReaderManager pageCalculator = EpubAct.this.pageCalcState;
                    final UdnWebView source = EpubAct.this.currentContainer.getWebView1();
                    final RecordInfo pageAnc = pageCalculator.getPageAnc(source);
                    if (pageAnc == null) {
                        Log.e("Dev-E", "prvMarkPage(): pageAnc == null");
                    } else {
                        final AnchorSyncList bookmarks = (AnchorSyncList) syncCtl.bookmarks;
                        final int sortIndex = EpubAct.this.currentContainer.getWebView1().getCurPage();
                        final Date now = new Date();
                        final AnchorSyncItem bookmark = new AnchorSyncItem(bookmarks.mSyncType, now);
                        bookmark.sectionIndex = pageAnc.kind;
                        bookmark.anchorText = pageAnc.title;
                        // The anchor's count goes into both paragraphIndex and chapterIndex.
                        bookmark.paragraphIndex = bookmark.chapterIndex = pageAnc.count;
                        bookmark.noteText = pageAnc.summary;
                        bookmark.sortIndex = sortIndex;
                        bookmarks.add(bookmark);
                    }
                }

                ivBookmark.setImageResource(com.galmebex.dp.books.lib.android.R.drawable.icon_bookmark_on);
                final LendBook lendBook = ((LendFormat) book).lendBook;
                logEvent2("epub_add_bookmark", "item_name", UrlTemplates.buildBookUrl(EpubAct.this.epubCtl.bookContext, lendBook.sort, lendBook.title));
            }

            // The flag flips last, so the next tap does the opposite action.
            viewState.flag = !viewState.flag;
        }

    }

    /**
     * Supplies onReaderClickNone with the tap area's width and whether any tap should only toggle
     * the toolbar.
     */
    public interface TapListener {
        boolean shouldToggleToolBar();

        int getWidth();
    }

}
