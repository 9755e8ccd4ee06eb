/*
 * Shows a book's PDF file in a page layout view, with tool bars, a table of contents, bookmarks,
 * page notes, a crop overlay, media playback and a switch to an EPUB edition. onCreate reads the
 * library, account and shelf book from the intent and opens the decoded file into pdfDoc. It then
 * wires the tool bar buttons, builds the catalog from the PDF outlines, opens the layout view and
 * passes the page count to the sync controller. Taps and page callbacks from the layout view go
 * through goToPage and updatePage, which keep currentPage, the page label, the chapter title and
 * the bookmark icon in step. Bookmarks and notes live in the lists of syncCtl and are saved and
 * uploaded in onPause; the reading timer starts in onResume and reports in onPause. Subclasses
 * choose EPUB checking, reading-time tracking and sharing through three abstract switches.
 */
package app.media.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.view.ILayoutView;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.reader.epub.EpubAct;
import com.galmebex.readlib.v3.model.shelf.AbsShelfBook;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import app.catalog.ActivityFetchCallback;
import app.catalog.AnalyticsTracker;
import app.catalog.ExportInfo;
import app.catalog.TocAdapter;
import app.catalog.CatalogPanel;
import app.catalog.NoteEditor;
import app.catalog.UnpackCleaner;
import app.common.ContextUtils;
import app.crop.CropGestureListener;
import app.device.ScreenUtils;
import app.http2.HttpFetchTask;
import app.library2.LibraryData.LendFormat;
import app.model.BookInfo;
import app.model.account.AccountInfo;
import app.model3.Book;
import app.books.UrlTemplate;
import app.readstat.ReadStat;
import app.recent.RecentBookList;
import app.reader.HideToolBarTask;
import app.reader.ShowToolBarTask;
import app.sync.model3.PageNote;
import app.sync.model3.PageNoteList;
import app.sync.model3.SyncItem;
import app.sync3.BaseSyncItem;
import app.sync3.PageSyncItem;
import app.sync3.PageSyncList;
import app.toc.TocEntry;
import app.ui.ImageTintHelper;
import app.ui.ImageTouchEffects;
import app.ui.TintTouchListener;
import app.ui.ViewAnimator;
import app.ui.BackgroundTintTouchListener;
import app.ui.ViewTintHelper;
import app.ui.common.ProgressDialogController;
import app.ui2.DialogUtils;
import app.ui2.ImageViewState;
import app.ui2.UtilityKt;
import app.util3.AppContext;
import app.util3.UrlTemplates;
import app.video.OverlayVideoView;
import app.youtube.DialogActivity;
import base.BaseActivity;
import download.AsyncDownloadBook;
import download.BookFiles;
import download.BookSession;
import download.DecodeBookTask;
import progress.PageProgress;
import reader.sync.SyncUtil;
import sync.LimitedSyncController;
import sync.SyncController;

import static app.analytics.AnalyticsTracker.fillTemplate;
import static app.analytics.AnalyticsTracker.sendEvent2;
import static app.analytics.AnalyticsTracker.sendPageView2;

/**
 * Subclasses provide the three feature switches. Most fields are public so the helper classes and
 * inner listeners can read and write the reader state directly.
 */
@SuppressLint("ClickableViewAccessibility")
public abstract class AbsPdfActivity extends DialogActivity {
    /**
     * Assigned in onCreate from the layout and stays null if onCreate finishes early because an
     * intent extra is missing.
     */
    public PDFLayoutView pdfView = null;
    /**
     * Created eagerly and opened in onCreate. onDestroy closes it and sets it to null.
     * onSaveInstanceState can also null it after writing it to a bundle; onResume then takes it
     * back from the view, and onRestoreInstanceState rebuilds it from the bundle.
     */
    public Document pdfDoc = new Document();
    /**
     * Zero-based index of the page on screen. It is written only by updatePage and read by the
     * tap, bookmark, note and pause code.
     */
    public int currentPage = 0;
    /**
     * The page reported by the previous OnPDFPageChanged, or -1 before the first change. It tells
     * the reading timer whether the reader moved forward by exactly one page.
     */
    public int lastPage = -1;

    /**
     * Shown at the start of onCreate while the file is opened and dismissed once opening is done.
     */
    @NonNull public final ProgressDialogController loadingDialog = new ProgressDialogController();

    public PdfSettingsPanel settingPanel;
    @Nullable public AnalyticsTracker analytics;
    public CatalogPanel catalogView;
    public NoteEditor noteBlockView;
    public MediaHelper mediaController;
    /**
     * Stays null when its constructor throws IOException. Every use checks for null, so the reader
     * then runs without bookmarks, notes or progress sync.
     */
    @Nullable public LimitedSyncController syncCtl;
    /**
     * Non-null only while the crop overlay exists. Every path that fades the overlay out sets this
     * back to null.
     */
    @Nullable public CropOverlay cropView;
    /**
     * Updated by DownloadListener. DownloadListener and ImportCallback dismiss it and set it back
     * to null.
     */
    @Nullable public ProgressDialog progressDialog;
    /**
     * A new timer is created on each onResume when shouldTrackReading is true.
     */
    public ReadStat readingTimer;

    // Views
    @Nullable public LinearLayout titleBar;
    public TextView titleText;
    public TextView categoryText;
    public TextView mediaDownloadingText;
    public View settingBlock;
    public View catalogBlock;
    public View mediaBlock;
    @Nullable public View fullScreenBg;
    @Nullable public ImageView playIcon;
    public SeekBar pageSeekBar;
    /**
     * Created only for books with extra media, together with the more button that toggles it.
     */
    public PopupWindow moreMenu;

    public BookInfo libInfo;
    public AccountInfo userInfo;
    /**
     * Holds udfFile, the PDF book shown here, and epubFile, which is decoded when the reader
     * switches to the EPUB edition.
     */
    public AbsShelfBook<?> shelfBook;
    public Book bookItem;
    /**
     * Set by EpubAvailableHandler when the EPUB availability request returns a URL; it stays null
     * otherwise.
     */
    public String epBookUrl;
    /**
     * The page count minus one, assigned in onCreate after the settings panel is built; goToPage
     * treats it as an inclusive upper bound.
     */
    public int lastPageIndex;
    /**
     * Passed together with the item id to isLeftToRight, which decides the page-turn direction,
     * the seek bar direction and Global.rtol.
     */
    public boolean leftFlip;
    /**
     * True in landscape; in that case a forward edge tap advances by two pages instead of one.
     */
    public boolean doublePage;
    /**
     * Becomes true only after onRestoreInstanceState rebuilds the document from a bundle. Only in
     * that state does onSaveInstanceState write the document into the bundle.
     */
    public boolean docRestored = false;

    /** Launch the PDF reading UI. */
    public static void launch(@NonNull Activity caller, @NonNull BookInfo simpLib,
                              @NonNull AccountInfo user, @NonNull AbsShelfBook<?> shelfBook,
                              @NonNull Class<? extends AbsPdfActivity> activityClass,
                              @Nullable Integer requestCode) {
        // The extra keys must match those read in onCreate and written again in
        // onSaveInstanceState.
        Intent intent = new Intent(caller, activityClass);
        intent.putExtra("simpLib", simpLib);
        intent.putExtra("enjoyUser", user);
        intent.putExtra("shelfBook", shelfBook);
        // A non-null request code lets the caller receive the sort and fid extras that
        // exitWithResult sets.
        if (requestCode == null) {
            caller.startActivity(intent);
        } else {
            caller.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns true if the subclass should check whether an EPUB edition of the book is available.
     */
    public abstract boolean needsEpBookDownload();

    /**
     * Returns true if the subclass needs to track reading time.
     */
    public abstract boolean shouldTrackReading();

    /**
     * Returns true if the subclass allows the "share" feature.
     */
    public abstract boolean canShare();

    //region Notes, page actions

    /**
     * Opens the note editor on the current page's note, creating a new note if there is none.
     */
    public static void selectNoteForPage(AbsPdfActivity thiz) {
        // Without a sync controller there is no note list, so no editor opens.
        if (thiz.syncCtl != null) {
            PageNoteList notes = (PageNoteList) thiz.syncCtl.notes;
            PageNote note = null;
            int pageIndex = thiz.currentPage;
            // The first enabled note on the current page is chosen. Deleted (disabled) notes are
            // skipped, so a page whose note was deleted gets a fresh note.
            for (PageNote item: notes) {
                if (item.pageIndex == pageIndex && !item.mDisabled) {
                    note = item;
                    break;
                }
            }

            // The new item gets only its page index here. NoteCallback.saveNote adds it to the
            // list if the list does not already contain it.
            if (note == null) {
                note = notes.createItem();
                note.pageIndex = thiz.currentPage;
            }

            thiz.noteBlockView.show(note);
        }
    }

    /**
     * Sets currentPage and refreshes the page label, chapter title and bookmark icon; it does not
     * move the view. goToPage and OnPDFPageChanged both call it.
     */
    public final void updatePage(int pageIndex) {
        currentPage = pageIndex;
        updatePageLabel(pageIndex);

        // The chapter title is the last table-of-contents entry starting at or before the page
        String title;
        if (catalogView.outlineItems.size() > 0) {
            title = null;
            // pageNumbers and outlineItems are parallel lists. With pageNumbers [0, 5, 12] and
            // currentPage 7, i=1 tests 5>7 (false) and i=2 tests 12>7 (true), so the title of
            // entry 1 is used; at page 3 the title of entry 0 is used.
            for (int i = 1; i < catalogView.pageNumbers.size(); i++) {
                if (catalogView.pageNumbers.get(i) > currentPage) {
                    title = catalogView.outlineItems.get(i - 1).title;
                    break;
                }
            }
            // Reached when currentPage is at or past the last entry's start page, or when there is
            // only one entry; the last entry's title is then used.
            if (title == null) {
                title = catalogView.outlineItems.get(catalogView.outlineItems.size() - 1).title;
            }
        } else {
            title = "";
        }
        // Removes full-width ideographic spaces (U+3000) from the title before showing it.
        categoryText.setText(title.replaceAll("\u3000", ""));

        boolean found = false;
        // The icon is looked up on every call rather than kept in a field.
        ImageView ivBookmark = (ImageView) findViewById(R.id.ivBookmark);
        if (syncCtl != null) {
            // The icon shows "on" if any enabled bookmark entry exists for the page.
            for (PageSyncItem bookmark: (PageSyncList) syncCtl.bookmarks) {
                if (bookmark.pageIndex == currentPage && !bookmark.mDisabled) {
                    found = true;
                    break;
                }
            }
        }
        // The ImageViewState flag mirrors the icon. BookmarkClickListener reads the flag to decide
        // whether a tap adds or removes a bookmark.
        if (found) {
            ivBookmark.setImageResource(R.drawable.icon_bookmark_on);
            ImageViewState.getOrCreate(ivBookmark).flag = true;
        } else {
            ivBookmark.setImageResource(R.drawable.icon_bookmark_off);
            ImageViewState.getOrCreate(ivBookmark).flag = false;
        }
    }

    /**
     * Goes to the specified page and updates the UI components if necessary.
     *
     * @param pageIndex pageIndex in [0, lastPageIndex]
     */
    public void goToPage(int pageIndex) {
        // The upper bound is inclusive because lastPageIndex is the last index. Out-of-range
        // requests, such as a backward edge tap on page 0, are ignored silently.
        if (pageIndex < 0 || pageIndex > lastPageIndex) {
            return;
        }

        // updatePage runs first so currentPage already holds the new index when PDFGotoPage moves
        // the view.
        updatePage(pageIndex);
        pdfView.PDFGotoPage(currentPage);
    }
    //endregion

    @NonNull
    public String getLocalizedString(@StringRes int resId, Object... formatArgs) {
        // Builds a context for the locale chosen by the app, so strings follow the app's language
        // setting rather than the system one. A new configuration context is created on every
        // call.
        Locale locale = BaseActivity.resolveLocale(app);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        Context localizedContext = createConfigurationContext(config);
        return localizedContext.getString(resId, formatArgs);
    }

    //region Note Actions

    /**
     * Marks a PDF note as deleted and logs when the sync controller does not hold the note.
     */
    public void deleteNote(@NonNull SyncItem<?> syncNote) {
        // Only page notes can be deleted here; other note types are logged and left untouched.
        if (!(syncNote instanceof PageNote)) {
            Log.e("Eric-E", "deleteNote(): !(syncNote instanceof SyncNotePdf)");
            Log.e("Eric-E", "deleteNote(): syncNote = " + syncNote);
            return;
        }

        Date now = new Date();
        // Deletion is soft: the note stays in the list with mDisabled set and a new timestamp, so
        // the change can be synced. A note that is already disabled keeps its old timestamp.
        if (!syncNote.mDisabled) {
            syncNote.mDisabled = true;
            syncNote.setTimestamp(now);
        }

        // This membership check only logs; nothing is removed or added.
        if (syncCtl != null) {
            if (!((PageNoteList) syncCtl.notes).contains(syncNote)) {
                Log.e("Eric-E", "deleteNote(): !mSyncCtl.getPara().getNoteList().contains(syncNote)");
                Log.e("Eric-E", "deleteNote(): syncNote2 = " + syncNote);
            }
        }
    }
    //endregion

    //region Analytics
    public void trackEvent(@NonNull String eventName) {
        // Nothing is logged when analytics is disabled. getAnalytics creates the tracker on first
        // use.
        if (app.isAnalyticsEnabled()) {
            AnalyticsTracker tracker = getAnalytics();
            BaseActivity.logEventParam(tracker.settings, tracker.firebase, eventName, null, null);
        }
    }

    /**
     * Same as trackEvent but with one named parameter; the name and the value are passed through
     * unchanged.
     */
    public void trackEventWithItem(@NonNull String eventName, @Nullable String paramName,
                                   @Nullable String paramValue) {
        if (app.isAnalyticsEnabled()) {
            AnalyticsTracker tracker = getAnalytics();
            BaseActivity.logEventParam(tracker.settings, tracker.firebase, eventName, paramName, paramValue);
        }
    }
    //endregion

    @Nullable
    public RelativeLayout getMainLayout() {
        // Returns null if the current layout has no rlMain view; callers check for that.
        return (RelativeLayout) findViewById(R.id.rlMain);
    }

    @NonNull
    public AnalyticsTracker getAnalytics() {
        // The tracker is created once and reused for the life of the activity.
        if (analytics == null) {
            analytics = new AnalyticsTracker(app, this);
        }
        return analytics;
    }

    @Deprecated
    public String getScreenName() {
        // Fills the library, sort, category and subcategory placeholders through
        // UrlTemplate.buildUrl, then replaces the book-name placeholder. bookItem is cast to
        // LendFormat, so any other Book type throws ClassCastException.
        BookInfo library = libInfo;
        String category1 = ((LendFormat) bookItem).lendBook.sort;
        String category2 = ((LendFormat) bookItem).lendBook.mainCategory;
        String category3 = ((LendFormat) bookItem).lendBook.subCategory;
        String bookName = ((LendFormat) bookItem).lendBook.title;
        String template = "我的書櫃/[libName]/PDF閱讀/[sortName]/[cateName]/[subCateName]/[bookName]";
        String path = UrlTemplate.buildUrl(template, library, category1, "[cateName]",
                category2, "[subCateName]", category3);
        return path.replace("[bookName]", bookName);
    }

    public void hideToolBar() {
        HideToolBarTask task = new HideToolBarTask(titleBar, findViewById(R.id.pdf_bottom));
        // Can be called from any thread: on the main thread the task runs at once; otherwise it is
        // posted to the UI thread.
        if (UtilityKt.isMainThread("hideToolBar()")) {
            task.run();
        } else {
            runOnUiThread(task);
        }
    }

    /**
     * The same code is used for the storage permission result and for onActivityResult after
     * sharing.
     */
    private final static int REQUEST_STORAGE_PERMISSION = 0;

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_main);

        // A brightness saved in the app is applied to this window only.
        if (AppContext.screenBrightness != null) {
            float brightness = AppContext.screenBrightness;
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.screenBrightness = brightness;
            getWindow().setAttributes(attributes);
        }

        loadingDialog.show(this, getLocalizedString(R.string.please_wait_a_moment));

        // doublePage is recomputed on every configuration change as well.
        doublePage = ScreenUtils.isLandscape(this);
        AppContext.refreshDisplay(this);
        BaseActivity.setTransparentStatusBar(this);

        Intent intent = getIntent();
        libInfo = (BookInfo) intent.getSerializableExtra("simpLib");
        userInfo = (AccountInfo) intent.getSerializableExtra("enjoyUser");
        shelfBook = (AbsShelfBook<?>) intent.getSerializableExtra("shelfBook");
        // If any of the three inputs is missing the activity finishes before any view is wired, so
        // later lifecycle callbacks see null views.
        if (libInfo == null) {
            Log.e("Eric-E", "AbsPdfAct.onCreate(): mSimpLib == null");
            finish();
            return;
        }
        if (shelfBook == null) {
            Log.e("Eric-E", "AbsPdfAct.onCreate(): mShelfBook == null");
            finish();
            return;
        }
        bookItem = shelfBook.udfFile;
        if (bookItem == null) {
            Log.e("Eric-E", "AbsPdfAct.onCreate(): mBookItem == null");
            finish();
            return;
        }
        // Always true here, because the null case returned above.
        if (bookItem != null) {
            if (app.isAnalyticsEnabled()) {
                ExportInfo category = ExportInfo.of(app, bookItem);
                String screenName = UrlTemplates.buildReadUrl(libInfo, ((LendFormat) bookItem).lendBook.sort,
                        category.category, category.subCategory,
                        ((LendFormat) bookItem).lendBook.title, "PDF");
                AnalyticsTracker tracker = getAnalytics();
                BaseActivity.logEventParam(tracker.settings, tracker.firebase, "view_screen", "screen_name", screenName);
            }

            try {
                // On IOException syncCtl stays null and reading continues without sync features.
                syncCtl = new LimitedSyncController(app, userInfo, bookItem, new SyncCallback());
            } catch (IOException e) {
                Log.e("Eric-E", "AbsPdfAct.onCreate(): e = " + e);
            }
        }

        // Global holds library-wide static settings, so they are set before the document is opened
        // and the layout view is created. Page-size fitting is on for every sort except "N".
        Global.Init(this);
        Global.debug_mode = false;
        Global.def_view = 6;
        if (!"N".equals(((LendFormat) bookItem).lendBook.sort)) {
            Global.fit_different_page_size = true;
        } else {
            Global.fit_different_page_size = false;
        }
        Global.cacheEnabled = true;

        String filePath = BookFiles.getMagicFile(app).getAbsolutePath();
        if (new File(filePath).exists()) {
            // The document is closed first so the same object can be reopened.
            pdfDoc.Close();
            int ret = pdfDoc.Open(filePath, "");
            // A non-zero return means the open failed. showFileError then closes the document,
            // deletes the book files and finishes.
            if (ret != 0) {
                Log.e("Eric-E", "AbsPdfAct.onCreate(): ret = " + ret);
                showFileError();
                return;
            }

            String keywords = pdfDoc.GetMeta("Keywords");
            // The reading direction comes from a marker in the PDF Keywords metadata, combined
            // with the item id in isLeftToRight.
            leftFlip = keywords != null && keywords.contains("左翻");
        } else {
            // When the file is missing the document stays unopened and the rest of onCreate still
            // runs.
            Log.e("Eric-E", "AbsPdfAct.onCreate(): !new File(filePath).exists()");
        }

        loadingDialog.dismiss();

        // Set only when the settings panel is built; the catalog, notes, page count and layout
        // opening depend on it.
        boolean success = false;

        mediaDownloadingText = (TextView) findViewById(R.id.pdf_tv_media_downloading);

        //<editor-fold desc="prvProcessView()">
        titleBar = (LinearLayout) findViewById(R.id.llActTitle);
        // The tool bar buttons are wired only if the layout contains the title bar.
        if (titleBar != null) {
            EpubAct.hideToolBarsOnFirstOpen(app, titleBar, findViewById(R.id.pdf_bottom));

            // A null listener still makes the bar clickable, so taps on it are consumed instead of
            // reaching the PDF view below.
            titleBar.setOnClickListener(null);

            ImageView ivBack = (ImageView) titleBar.findViewById(R.id.ivBack);
            ivBack.setOnClickListener(new NavigateClickListener(this));
            ImageTintHelper.applyTintOnTouch(AppContext.tintColor, ivBack);

            ImageView ivCatalog = (ImageView) titleBar.findViewById(R.id.ivCataBookmarkNote);
            ivCatalog.setOnClickListener(new ControlsShowListener(this));
            ivCatalog.setOnTouchListener(new TintTouchListener(AppContext.tintColor));

            ImageView ivShare = (ImageView) findViewById(R.id.ivShare);
            if (canShare()) {
                ivShare.setVisibility(View.VISIBLE);
                ivShare.setOnClickListener(new StoragePermissionClickListener(this));
            } else {
                ivShare.setVisibility(View.GONE);
            }
            ImageTouchEffects.applyTintOnTouch(ivShare, AppContext.tintColor);

            ImageView ivEpBook = (ImageView) findViewById(R.id.ivEpBook);
            ivEpBook.setVisibility(View.GONE);
            ivEpBook.setOnClickListener(new EpubUrlClickListener(this));
            ImageTintHelper.applyTintOnTouch(AppContext.tintColor, ivEpBook);

            // Books with extra media get the media list, play and more buttons; other books get
            // the note and setting buttons directly. For media books, the more menu holds the
            // setting and note entries.
            boolean hasMultimedia = ((LendFormat) bookItem).hasExtraMedia();

            ImageView ivNote = (ImageView) findViewById(R.id.ivNote);
            if (hasMultimedia) {
                ivNote.setVisibility(View.GONE);
            } else {
                ivNote.setVisibility(View.VISIBLE);
                ivNote.setOnClickListener(new ShareClickListener(this));
                ImageTintHelper.applyTintOnTouch(AppContext.tintColor, ivNote);
            }

            ImageView ivSetting = (ImageView) findViewById(R.id.ivSetting);
            if (hasMultimedia) {
                ivSetting.setVisibility(View.GONE);
            } else {
                ivSetting.setVisibility(View.VISIBLE);
                ivSetting.setOnClickListener(new PdfPanelShowListener(this));
                ImageTintHelper.applyTintOnTouch(AppContext.tintColor, ivSetting);
            }

            ImageView ivMultiMediaList = (ImageView) findViewById(R.id.ivMultiMediaList);
            if (hasMultimedia) {
                ivMultiMediaList.setVisibility(View.VISIBLE);
                ivMultiMediaList.setOnClickListener(new MediaPlayClickListener(this));
                ImageTintHelper.applyTintOnTouch(AppContext.tintColor, ivMultiMediaList);
            } else {
                ivMultiMediaList.setVisibility(View.GONE);
            }

            playIcon = (ImageView) findViewById(R.id.ivPlay);
            if (hasMultimedia) {
                playIcon.setVisibility(View.VISIBLE);
                playIcon.setOnClickListener(new VideoToggleListener(this));
                ImageTouchEffects.applyTintOnTouch(playIcon, AppContext.tintColor);
            } else {
                playIcon.setVisibility(View.GONE);
            }

            ImageView ivBookmark = (ImageView) findViewById(R.id.ivBookmark);
            ivBookmark.setOnClickListener(new BookmarkClickListener());
            ivBookmark.setOnTouchListener(new TintTouchListener(AppContext.tintColor));

            ImageView ivMore = (ImageView) findViewById(R.id.ivMore);
            if (hasMultimedia) {
                ivMore.setVisibility(View.VISIBLE);
                ivMore.setOnClickListener(new PopupToggleListener(this));
                ivMore.setOnTouchListener(new TintTouchListener(AppContext.tintColor));

                // A focusable popup with a transparent background drawable, which lets a touch
                // outside close it.
                View moreLayout = View.inflate(this, R.layout.pdf_more, null);
                moreMenu = new PopupWindow(moreLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                moreMenu.setFocusable(true);
                moreMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                moreLayout.findViewById(R.id.pop_btn_setting).setOnClickListener(new PdfPanelShowDismissListener(this));
                moreLayout.findViewById(R.id.pop_btn_note).setOnClickListener(new DismissAfterClickListener(this));
            } else {
                ivMore.setVisibility(View.GONE);
            }
        } else {
            Log.e("Eric-E", "prvProcessView(): mLlActTitle == null");
        }
        //</editor-fold>

        pdfView = findViewById(R.id.plvPdfLayoutView);
        // Registers the listener that hides media items before a page change and places them again
        // after each draw.
        pdfView.exPrepare(new PdfLayoutListener());

        // As with the title bar, the null listener makes the bottom bar consume taps.
        findViewById(R.id.rlBottom).setOnClickListener(null);
        pageSeekBar = (SeekBar) findViewById(R.id.pdf_seek_bar);
        pageSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        titleText = (TextView) findViewById(R.id.pdf_tv_title);
        categoryText = (TextView) findViewById(R.id.pdf_tv_category);

        settingBlock = findViewById(R.id.pdf_setting_block);
        catalogBlock = findViewById(R.id.pdf_catalog_block);
        mediaBlock = findViewById(R.id.pdf_media_block);
        fullScreenBg = findViewById(R.id.vVideoFullScreenBackground);

        // Building the settings panel can throw. Any exception is logged, and showFileError closes
        // the document and finishes the activity.
        try {
            settingPanel = new PdfSettingsPanel(this, settingBlock, ((LendFormat) bookItem).getItemIdString(),
                    leftFlip, shelfBook.hasBothFiles());
            // With null this only sets the seek bar direction. It runs before lastPageIndex and the
            // seek bar maximum are set.
            updateSeekBar(null);
            success = true;
        } catch (Exception e) {
            Log.e("Eric-E", "AbsPdfAct.onCreate(): e = " + e);
            showFileError();
        }

        // Everything below needs the settings panel and an open document.
        if (success) {
            catalogView = new CatalogPanel(new CatalogCallback(), catalogBlock,
                    libInfo, bookItem, getAnalytics());

            View noteBlock = findViewById(R.id.pdf_note_block);
            noteBlockView = new NoteEditor(noteBlock, new NoteCallback());

            // A 120-page PDF gives 119, so the seek bar runs 0..119 and goToPage accepts 0..119.
            lastPageIndex = pdfDoc.GetPageCount() - 1;
            pageSeekBar.setMax(lastPageIndex);

            // Build the table of contents from the PDF outlines
            Document.Outline outline = pdfDoc.GetOutlines();
            if (outline != null) {
                catalogView.pageNumbers.add(outline.GetDest());
                String rootTitle = catalogView.title = outline.GetTitle();
                TocEntry entry = new TocEntry();
                entry.title = rootTitle;
                catalogView.outlineItems.add(entry);
                catalogView.addOutlines(outline.GetNext());
            }
            // The adapter is built even without outlines, in which case both lists are empty.
            catalogView.outlineAdapter = new TocAdapter(catalogView.host, catalogView.outlineItems,
                    catalogView.pageNumbers, catalogView.source);
            // Called after lastPageIndex and the seek bar maximum are set, so page callbacks from
            // the view see valid bounds.
            openPdf();

            // onSyncReady needs both complete and pending. Here complete is set; pending is set
            // here only after a reload when sync has not started, and otherwise by
            // SyncCallback.onFinished, so the two can arrive in either order.
            if (syncCtl != null) {
                syncCtl.flags.complete = true;
                if (!syncCtl.started) {
                    syncCtl.reloadSyncables();
                    syncCtl.flags.pending = true;
                }
                ((PageProgress) syncCtl.progress).totalPage = pdfDoc.GetPageCount();
            }
            onSyncReady();

            titleText.setText(((LendFormat) bookItem).lendBook.title);

            mediaController = new MediaHelper(this, userInfo, bookItem, mediaBlock, mediaDownloadingText);

            // The decoded file is deleted once the layout view has opened it.
            UtilityKt.delFile(BookFiles.getMagicFile(app));
        }

        // The EPUB check runs only when the network is up. On success EpubAvailableHandler shows
        // the EPUB button and stores the URL.
        if (needsEpBookDownload()) {
            if (ContextUtils.isNetworkAvailable(this)) {
                String bookId = BookFiles.getBookId(bookItem);
                String url = "https://books.example/ep/getEpBook?id=[id]".replace("[id]", bookId);
                new EpubAvailableHandler(this).launch2(new HttpFetchTask.UrlRequest(url), null);
            }
        }

        Date now = new Date();
        // Records the book as recently opened, with the current time.
        RecentBookList.saveRecentBook(app, userInfo, shelfBook, bookItem, now);

        // These two analytics calls run only for the APP_TYPE_2B app type.
        if (app.getAppType() == AppContext.APP_TYPE_2B) {
            sendEvent2(app, getScreenName(), "閱讀", "開啟 - PDF", getShareKey());
        }

        if (app.getAppType() == AppContext.APP_TYPE_2B) {
            sendPageView2(app, getScreenName());
        }
    }

    @Override
    public void onDestroy() {
        // The view is closed before the document it displays. pdfDoc is then set to null so later
        // code can see it is closed; RemoveTmp clears the library's temporary files.
        if (pdfDoc != null){
            if (pdfView != null) {
                pdfView.PDFClose();
            }
            pdfDoc.Close();
            pdfDoc = null;
        }
        Global.RemoveTmp();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While media is ready, back leaves full screen and redraws the media for the page instead
        // of leaving; the activity finishes only when media is not ready.
        if (mediaController.mediaReady){
            if (mediaController.youTubePlayer != null){
                mediaController.youTubePlayer.setFullscreen(false);
                mediaController.updateMediaForPage(mediaController.activity.currentPage);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the first visible layer in this order: settings panel, note editor, catalog,
        // media list, full-screen video, then crop overlay. Only when none is shown does the
        // reader exit through exitWithResult.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (settingPanel.panelView.isShown()) {
                settingPanel.applyPendingChanges();
            } else if (noteBlockView.view.isShown()) {
                noteBlockView.close();
            } else if (catalogView.view.isShown()) {
                catalogView.hide();
            } else if (mediaController.container != null && mediaController.container.isShown()) {
                mediaController.hide();
            } else if (fullScreenBg != null && fullScreenBg.isShown()) {
                mediaController.release();
            } else if (cropView != null && cropView.getCropView().getVisibility() == View.VISIBLE) {
                ViewAnimator.fadeOut(cropView.getCropView());
                cropView = null;
            } else {
                exitWithResult();
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the page-turn step and the display metrics in line with the new orientation.
        doublePage = ScreenUtils.isLandscape(this);
        AppContext.refreshDisplay(this);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        Log.i("Eric-I", "************************************************");
        Log.i("Eric-I", "AbsPdfAct.onRestoreInstanceState(): Start");
        Log.i("Eric-I", "************************************************");
        super.onRestoreInstanceState(savedInstanceState);
        // A null document here means onSaveInstanceState wrote it to the bundle. It is rebuilt,
        // Global.rtol is set again, and it is reopened with a new tap listener.
        if (pdfDoc == null){
            pdfDoc = Document.BundleRestore(savedInstanceState);
            Global.rtol = !app.isLeftToRight(((LendFormat) bookItem).getItemIdString(), leftFlip);
            pdfView.PDFOpen(pdfDoc, new PdfTapListener());
            docRestored = true;
        }
        // The scroll position is restored every time, whether or not the document was rebuilt.
        pdfView.BundleRestorePos(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The same keys as in launch, so a recreated activity's onCreate finds its inputs.
        savedInstanceState.putSerializable("simpLib", libInfo);
        savedInstanceState.putSerializable("enjoyUser", userInfo);
        savedInstanceState.putSerializable("shelfBook", shelfBook);
        pdfView.BundleSavePos(savedInstanceState);
        // The document is written to the bundle only after a restore has happened. It is then set
        // to null, so onResume fetches it back from the view.
        if (docRestored) {
            if (pdfDoc != null){
                Document.BundleSave(savedInstanceState, pdfDoc);
                pdfDoc = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Takes the document back from the view after onSaveInstanceState released it.
        if (pdfDoc == null){
            pdfDoc = pdfView.PDFGetDoc();
        }

        if (shouldTrackReading()) {
            String bookId = BookFiles.getBookId(bookItem);
            readingTimer = new ReadStat(bookId, ((LendFormat) bookItem).getItemIdString(),
                    ((LendFormat) bookItem).lendBook.sort, userInfo.account, userInfo.businessId);
            // The start time is kept in whole seconds: milliseconds divided by 1000.
            readingTimer.startTime = new Date().getTime() / 1000L;
        }
    }

    @Override
    public void onPause() {
        // Reading time is reported on every pause; onResume starts a new timer.
        if (shouldTrackReading()) {
            if (readingTimer != null) {
                ShareContentProvider provider = new ShareContentProvider();
                readingTimer.reportStats(app, provider, getAnalytics(), libInfo, bookItem);
            }
        }
        // On pause the progress gets the current page and a timestamp and is saved to preferences
        // under the cache name built for the user. The bookmark and note lists are then saved and
        // the upload is started.
        if (syncCtl != null) {
            Date now = new Date();
            int pageNo = currentPage;
            PageProgress progress = (PageProgress) syncCtl.progress;

            AppContext context_ = syncCtl.app;
            AccountInfo user = syncCtl.user;
            Book book = syncCtl.bookFile;
            progress.setTimestamp(now);
            progress.page = pageNo;
            String srcFilename = ((LendFormat) book).composeCacheName(user);
            progress.saveToPref(context_, srcFilename);
            ((PageSyncList) syncCtl.bookmarks).saveFromFile(syncCtl.app, syncCtl.user, syncCtl.bookFile);
            ((PageNoteList) syncCtl.notes).saveFromFile(syncCtl.app, syncCtl.user, syncCtl.bookFile);

            syncCtl.startUpload();
        }
        super.onPause();
    }

    @Override
    @RequiresApi(api = 23)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // When permission is granted the crop overlay is built. When it is denied and no
            // rationale should be shown, meaning the user chose not to be asked again, a
            // preference is stored so sharing does not ask again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generateCropView();
            } else {
                boolean shouldDisplay = shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!shouldDisplay) {
                    ContextUtils.SettingsStore store = ContextUtils.SettingsStore.getInstance(this);
                    store.prefs.edit().putBoolean("doNotAskStoragePermForShare", true).commit();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the share flow closes the crop overlay. The keyboard is hidden in a
        // posted task, after pending layout work on the main layout.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (cropView != null) {
                ViewAnimator.fadeOut(cropView.getCropView());
                cropView = null;
            }
            final RelativeLayout mainLayout = getMainLayout();
            if (mainLayout != null) {
                mainLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.hideSoftInput(mainLayout);
                    }
                });
            }
        }
    }

    public void openPdf() {
        // Global.rtol is the inverse of isLeftToRight and is set before PDFOpen so the layout opened next
        // uses it.
        Global.rtol = !app.isLeftToRight(((LendFormat) bookItem).getItemIdString(), leftFlip);
        // The view is set read-only after opening, so the document is shown but not edited.
        pdfView.PDFOpen(pdfDoc, new PdfTapListener());
        pdfView.setReadOnly(true);
    }

    /**
     * With a page, also moves the seek bar and the view. It does not call updatePage, so the label
     * and currentPage follow from the page-change callback.
     */
    public void updateSeekBar(@Nullable Integer page) {
        // The seek bar direction follows Global.rtol, which is the inverse of isLeftToRight.
        if (app.isLeftToRight(((LendFormat) bookItem).getItemIdString(), leftFlip)) {
            pageSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            pageSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        if (page != null) {
            pageSeekBar.setProgress(page);
            pdfView.PDFGotoPage(page);
        }
    }

    public final void onSyncReady() {
        if (syncCtl != null) {
            // The runnable is posted to the UI thread because SyncCallback.onFinished can call
            // this from outside onCreate.
            if (syncCtl.flags.pending && syncCtl.flags.complete) {
                runOnUiThread(new SeekProgressRunnable(this));
            }
        }
    }

    public final void updatePageLabel(int pageIndex) {
        // The label is one-based: pageIndex 0 in a 120-page document gives "1" and "120" formatted
        // through pg_slash_total_pg. Without a document only "1" is shown.
        String pageNo = String.valueOf(pageIndex + 1);
        String totalPages = pdfDoc != null ? String.valueOf(pdfDoc.GetPageCount()) : null;
        String label = totalPages != null ? getLocalizedString(R.string.pg_slash_total_pg, pageNo, totalPages) : pageNo;
        ((TextView)findViewById(R.id.tvPageNoWithSeekBar)).setText(label);
    }

    @Deprecated
    public final String getShareKey() {
        BookInfo library = libInfo;
        String category1 = ((LendFormat) bookItem).lendBook.sort;
        String bookName = ((LendFormat) bookItem).lendBook.title;
        String template = "[libName]/[sortName]/[bookName]";
        // fillTemplate fills the library and sort placeholders; the book name is replaced
        // afterwards.
        String path = fillTemplate(template, library, category1);
        return path.replace("[bookName]", bookName);
    }

    public final void exitWithResult() {
        // GoBackThread waits 100 ms, then calls deleteUnpackFolder. It returns quietly if interrupted
        // or if book, user or app context is null.
        new GoBackThread(bookItem, userInfo).start();

        // The caller receives the book's sort and book id under the keys "sort" and "fid".
        Intent intent = new Intent();
        intent.putExtra("sort", ((LendFormat) bookItem).lendBook.sort);
        intent.putExtra("fid", ((LendFormat) bookItem).lendBook.bookId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public final void showFileError() {
        // Closes the document, shows a toast asking for a new download, deletes the book's files
        // so it can be downloaded again, and finishes. onCreate calls it when opening fails or the
        // settings panel throws.
        pdfDoc.Close();

        String msg = getLocalizedString(R.string.file_error_and_download_again);
        ContextUtils.showToast(this, msg);
        BookFiles.deleteBookFiles(app.getAppType(), userInfo, bookItem);
        finish();
    }

    public final void generateCropView() {
        View view = pdfView;
        // The page is captured from the view's drawing cache. It is copied with createBitmap
        // before the cache is turned off, because disabling the cache drops the cached bitmap.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        Bitmap bitmap2 = null;
        if (bitmap != null) {
            bitmap2 = Bitmap.createBitmap(bitmap);
        } else {
            Log.e("Eric-E", "generateBitmapFromView(View): cacheBitmap == null");
        }
        view.setDrawingCacheEnabled(false);
        // The overlay is built only when a snapshot was taken; otherwise nothing is shown.
        if (bitmap2 != null) {
            cropView = new CropOverlay();
            View cropViewGroup = cropView.getCropView();
            ImageView ivPdfPage = (ImageView) cropViewGroup.findViewById(R.id.ivPdfPage);
            ivPdfPage.setImageBitmap(bitmap2);
            cropView.setInitialLocation();
            ViewAnimator.fadeIn(cropViewGroup, -1L);
        }
    }

    //region Inner classes

    public class AudioStateListener implements OverlayVideoView.Listener {
        /**
         * Lets helpers that receive this listener reach the activity.
         */
        public final AbsPdfActivity activity = AbsPdfActivity.this;

        @Override
        public void onVideoStart(OverlayVideoView sender) {
            if (playIcon != null){
                playIcon.setImageResource(R.drawable.icon_audiostop);
            }
            if (mediaController.currentVideoView != sender){
                if (mediaController.currentVideoView != null){
                    mediaController.currentVideoView.pause();
                }
                mediaController.currentVideoView = sender;
            }
        }
    }

    public static class GoBackThread extends UnpackCleaner {
        public GoBackThread(Book book, AccountInfo publishInfo) {
            super(book, publishInfo);
        }

        @Override
        public void run() {
            try {
                // Waits 100 ms before deleting the unpacked folder; an interrupt skips the
                // deletion.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("Eric-E", "PrvThreadOnGoBack.run(): e = " + e);
                return;
            }

            Book book = this.readerSession;
            if (book == null) {
                return;
            }
            AccountInfo user = this.publishInfo;
            if (user == null) {
                return;
            }
            AppContext context = AppContext.instance;
            if (context == null) {
                return;
            }
            deleteUnpackFolder(context, user);
        }
    }

    /**
     * Sets pending and asks onSyncReady to continue. It proceeds only once onCreate has also set
     * complete.
     */
    public class SyncCallback implements SyncController.SyncCallback {
        @Override
        public void onFinished() {
            if (syncCtl != null) {
                syncCtl.flags.pending = true;
            }
            AbsPdfActivity.this.onSyncReady();
        }
    }

    @Deprecated
    public class ShareContentProvider implements ReadStat.ReadStatInfo {
        @Override
        public String getTitle() {
            return getShareKey();
        }

        @Override
        public String getSubtitle() {
            return getScreenName();
        }
    }

    public class PdfLayoutListener implements PDFLayoutView.PDFLayoutViewListenerEx {
        @Override
        public void beforeChangePage() {
            // mediaController is created near the end of onCreate, so a page change that arrives
            // earlier is skipped here.
            if (mediaController != null) {
                mediaController.hideMediaItems();
            }
        }

        @Override
        public void onDraw(int pageNo) {
            // Each draw hides the media items, then shows the ones for the drawn page.
            mediaController.hideMediaItems();
            mediaController.updateMediaForPage(pageNo);
        }
    }

    public class PdfTapListener implements ILayoutView.PDFLayoutListener {
        @Override
        public void OnPDFBlankTapped(float x, float y) {
            float screenWidth = AppContext.screenWidth;
            float screenHeight = AppContext.screenHeight;

            // Ignore taps too close to the top or bottom edge
            if (y < 50.0f || y > screenHeight - 90.0f) {
                return;
            }

            boolean leftToRight = app.isLeftToRight(((LendFormat) bookItem).getItemIdString(), leftFlip);
            boolean afford = false;

            // Edge taps turn pages; a tap in the middle shows the tool bars
            if (x / screenWidth < 0.15) {
                // In left-to-right books the left edge goes back one page; in right-to-left books
                // it goes forward, by two in double-page mode. The right edge does the reverse.
                if (leftToRight) {
                    goToPage(currentPage - 1);
                } else {
                    goToPage(doublePage ? currentPage + 2 : currentPage + 1);
                }
            } else if (x / screenWidth > 0.85 && y > 100) {
                if (leftToRight) {
                    goToPage(doublePage ? currentPage + 2 : currentPage + 1);
                } else {
                    goToPage(currentPage - 1);
                }
            } else if (x / screenWidth > 0.4 && x / screenWidth < 0.6) {
                // A middle tap asks to show the bars only when they are hidden.
                if (titleBar != null && !titleBar.isShown()) {
                    afford = true;
                }
            }

            // Any tap inside the vertical bounds hides visible bars, including a tap that also
            // turned the page.
            if (titleBar != null && titleBar.isShown()) {
                hideToolBar();
            } else if (afford) {
                // The bars are not shown while the full-screen video background is visible.
                if (fullScreenBg == null || !fullScreenBg.isShown()) {
                    ShowToolBarTask task = new ShowToolBarTask(titleBar, findViewById(R.id.pdf_bottom));
                    if (UtilityKt.isMainThread("showToolBar()")) {
                        task.run();
                    } else {
                        runOnUiThread(task);
                    }
                }
            }
        }

        @Override
        public boolean OnPDFDoubleTapped(float x, float y) {
            float zoom = pdfView.PDFGetZoom();
            // At minimum scale the step resets to +1. The step turns negative above
            // Global.zoomLevel and positive again at zoom 1. If zoomLevel were 3, repeated double
            // taps would go 1, 2, 3, 4, then 3, 2, 1, then 2 again.
            if (pdfView.PDFGetScale() <= pdfView.PDFGetMinScale()) {
                Global.zoomStep = 1.0f;
            }
            if ((zoom > Global.zoomLevel && Global.zoomStep > 0) || zoom == 1 && Global.zoomStep < 0) {
                Global.zoomStep *= -1;
            }
            // Zooms around the tapped point, using the page position under it.
            pdfView.PDFSetZoom((int) x, (int) y, pdfView.PDFGetPos((int) x, (int) y), zoom + Global.zoomStep);
            pdfView.invalidate();
            return true;
        }

        @Override
        public void OnPDFZoomStart() {}

        @Override
        public void OnPDFZoomEnd() {}

        @Override
        public void OnPDFPageChanged(int pageNo) {
            updatePage(pageNo);
            // The seek bar follows page changes made by swiping as well as by taps.
            pageSeekBar.setProgress(currentPage);

            if (shouldTrackReading()) {
                if (readingTimer != null) {
                    // The timer gets true only when the reader moved forward by exactly one page
                    // from a page above 0: lastPage 4 with pageNo 5 gives true, while 0 to 1 or 5
                    // to 7 give false.
                    readingTimer.updateReadTime(lastPage > 0 && lastPage == pageNo - 1);
                }
            }

            lastPage = pageNo;
        }

        /**
         * The remaining callbacks do nothing, since the view is read-only and links, media and
         * annotations are not handled.
         */
        @Override
        public void OnPDFOpenURI(String uri) {}

        @Override
        public void OnPDFPageModified(int pageNo) {}

        @Override
        public void OnPDFPageRendered(ILayoutView.IVPage ipage) {}

        @Override
        public void OnPDFPageDisplayed(Canvas canvas, ILayoutView.IVPage ipage) {}

        @Override
        public void OnPDFOpenJS(String script) {}

        @Override
        public void OnPDFOpenSound(int[] ar, String bookmark) {}

        @Override
        public void OnPDFOpenMovie(String fileName) {}

        @Override
        public void OnPDFOpenAttachment(String fileName) {}

        @Override
        public void OnPDFOpen3D(String fileName) {}

        @Override
        public void OnPDFLongPressed(float x, float y) {}

        @Override
        public void OnPDFAnnotTapped(int pageNo, Page.Annotation annot) {}

        @Override
        public void OnPDFSelectEnd(String text) {}

        @Override
        public void OnPDFSearchFinished(boolean found) {}
    }

    /**
     * Connects the catalog panel to the activity: localized strings, page jumps, note and bookmark
     * opening, deletion and export.
     */
    public class CatalogCallback implements CatalogPanel.PageJumpHost {
        @NonNull
        @Override
        public String getString3(int resId, Object... formatArgs) {
            return getLocalizedString(resId, formatArgs);
        }

        @NonNull
        @Override
        public AppContext getSettings() {
            return app;
        }

        @NonNull
        @Override
        public Activity getActivity() {
            return AbsPdfActivity.this;
        }

        @Override
        public void openPage(int pageNo) {
            goToPage(pageNo);
        }

        @Override
        public void openNote(@NonNull SyncItem<?> note) {
            noteBlockView.show(note);
            goToPage(note.getPageIndex() - 1);
        }

        @Override
        public void deleteNote4(@NonNull SyncItem<?> note) {
            AbsPdfActivity.this.deleteNote(note);
        }

        @Override
        public void onExport() {
            // Export needs the sync controller; it sends the note list by email under the book
            // title.
            if (syncCtl != null) {
                SyncUtil.sendNotesByEmail(AbsPdfActivity.this,
                        ((LendFormat) bookItem).lendBook.title, syncCtl.notes);
            }
        }

        @Override
        public void openBookmark(@NonNull BaseSyncItem<?> bookmark) {
            // Only page bookmarks carry a page index; other types are logged and ignored.
            if (bookmark instanceof PageSyncItem) {
                PageSyncItem bookmark2 = (PageSyncItem) bookmark;
                goToPage(bookmark2.pageIndex);
            } else {
                Log.e("Eric-E", "onBookmarkItemClick(): !(bookmark instanceof SyncBookmarkPdf)");
                Log.e("Eric-E", "onBookmarkItemClick(): bookmark = " + bookmark);
            }
        }
    }

    /**
     * Connects the note editor to the activity for strings, its container, deletion and saving.
     */
    public class NoteCallback implements NoteEditor.NoteEditorHost {
        @NonNull
        @Override
        public Activity getActivity() {
            return AbsPdfActivity.this;
        }

        @Nullable
        @Override
        public View getContainer() {
            return getMainLayout();
        }

        @NonNull
        @Override
        public String getString4(int resId, Object... formatArgs) {
            return getLocalizedString(resId, formatArgs);
        }

        @Override
        public void deleteNote5(@NonNull SyncItem<?> note) {
            AbsPdfActivity.this.deleteNote(note);
        }

        @Override
        public void saveNote(@NonNull SyncItem<?> note, @NonNull String content) {
            if (!(note instanceof PageNote)) {
                Log.e("Eric-E", "onSaveNote(): !(syncNote instanceof SyncNotePdf)");
                Log.e("Eric-E", "onSaveNote(): syncNote = " + note);
                return;
            }

            if (app.getAppType() == AppContext.APP_TYPE_2B) {
                sendEvent2(app, getScreenName(), "PDF閱讀", "筆記", getShareKey());
            }

            // A note not yet in the list is added, and the add-note event is logged only then. The
            // content and timestamp are updated on every save.
            if (syncCtl != null) {
                PageNote syncNote = (PageNote) note;
                PageNoteList notes = (PageNoteList) syncCtl.notes;
                if (!notes.contains(syncNote)) {
                    notes.add(syncNote);

                    String bookUrl = UrlTemplates.buildBookUrl(libInfo,
                            ((LendFormat) bookItem).lendBook.sort, ((LendFormat) bookItem).lendBook.title);
                    trackEventWithItem("pdf_add_note", "item_name", bookUrl);
                }

                syncNote.content = content;
                Date now = new Date();
                syncNote.setTimestamp(now);
            }
        }
    }

    /**
     * Wraps the rlPdfCrop view. The constructor wires its buttons and a gesture detector that
     * moves the crop frame and its four masks; setInitialLocation places them.
     */
    public class CropOverlay {
        public final int cropBorder;
        public final AbsPdfActivity pdfActivity = AbsPdfActivity.this;

        public CropOverlay() {
            // A 5 dp border, converted to pixels, separates the crop frame from the inner area the
            // masks leave open.
            cropBorder = ContextUtils.dipToPxInt(AbsPdfActivity.this, 5);

            View cropView = getCropView();

            // Disable background touch
            cropView.setOnClickListener(null);

            TextView view3 = (TextView) cropView.findViewById(R.id.tvPdfCropTitle);
            if (view3 != null) {
                view3.setText(getLocalizedString(R.string.newspaper_cutting));
            } else {
                Log.e("Eric-E", "prvProcessView(): tvPdfCropTitle == null");
            }

            ImageView ivClose = (ImageView) cropView.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(new ShareHelperClickListener(this));
            ivClose.setOnTouchListener(new TintTouchListener(AppContext.tintColor));

            View ivPdfPage = cropView.findViewById(R.id.ivPdfPage);
            ivPdfPage.setBackgroundColor(Global.readerViewBgColor);

            View ivCrop = cropView.findViewById(R.id.ivCrop);
            View vTop = cropView.findViewById(R.id.vTop);
            View vBottom = cropView.findViewById(R.id.vBottom);
            View vLeft = cropView.findViewById(R.id.vLeft);
            View vRight = cropView.findViewById(R.id.vRight);
            View vCover = cropView.findViewById(R.id.vCover);
            vCover.setClickable(true);
            vCover.setFocusable(true);
            final GestureDetector gestureDetector = new GestureDetector(AbsPdfActivity.this,
                    new CropGestureListener(ivCrop, vTop, vBottom, vLeft, vRight, cropBorder));
            // With long press disabled, a held finger keeps producing scroll events instead of
            // ending in a long press, so the frame can be dragged.
            gestureDetector.setIsLongpressEnabled(false);
            vCover.setOnTouchListener(new GestureTouchListener(this, gestureDetector));

            TextView btnCancel = (TextView) cropView.findViewById(R.id.tvCancel);
            btnCancel.setText(getLocalizedString(R.string.reset));
            btnCancel.setOnClickListener(new CallbackClickListener(this));
            // 0x77000000 is semi-transparent black, used as the pressed tint for both buttons.
            btnCancel.setOnTouchListener(new BackgroundTintTouchListener(0x77000000));

            TextView btnEnter = (TextView) cropView.findViewById(R.id.tvEnter);
            btnEnter.setText(getLocalizedString(R.string.enter));
            btnEnter.setOnClickListener(new ShareClickListener2(this));

            ViewTintHelper.applyTintOnTouch(0x77000000, btnEnter);
        }

        public final View getCropView() {
            return findViewById(R.id.rlPdfCrop);
        }

        public final void setInitialLocation() {
            RelativeLayout mainLayout = getMainLayout();
            if (mainLayout == null) {
                Log.e("Eric-E", "prvSetInitLoc(): rlMain == null");
                return;
            }

            Resources res = getResources();

            // With a 1080x2000 main layout, a 100 px navigation bar and a 200 px bottom block, the
            // height is 1700. The frame is then 720x1133 at (180, 283), and the inner area is
            // 710x1123 at (185, 288).
            int screenWidth = mainLayout.getWidth();
            int screenHeight = mainLayout.getHeight()
                    - res.getDimensionPixelSize(R.dimen.navigation_bar_height)
                    - res.getDimensionPixelSize(R.dimen.pdf_crop_bottom_block_height);

            View cropViewGroup = getCropView();

            int cropViewWidth = screenWidth * 2 / 3;
            int cropViewHeight = screenHeight * 2 / 3;
            int cropViewX = (screenWidth - cropViewWidth) / 2;
            int cropViewY = (screenHeight - cropViewHeight) / 2;

            // Adjust the crop view window
            View ivCrop = cropViewGroup.findViewById(R.id.ivCrop);
            ivCrop.setX(cropViewX);
            ivCrop.setY(cropViewY);

            ViewGroup.LayoutParams params1 = ivCrop.getLayoutParams();
            params1.width = cropViewWidth;
            params1.height = cropViewHeight;
            ivCrop.setLayoutParams(params1);

            int bc = cropBorder; // Border Constraint
            int cvInnerWidth = cropViewWidth - bc * 2;
            int cvInnerHeight = cropViewHeight - bc * 2;
            int cvInnerX = cropViewX + bc;
            int cvInnerY = cropViewY + bc;

            View vTop = cropViewGroup.findViewById(R.id.vTop);
            // The four masks cover everything outside the inner area. With the numbers above: top
            // 1080x288, bottom from y 1411 with height 289, left 185 wide and right from x 895
            // with width 185.
            vTop.setX(0);
            vTop.setY(0);
            ViewGroup.LayoutParams params2 = vTop.getLayoutParams();
            params2.width = screenWidth;
            params2.height = cvInnerY;
            vTop.setLayoutParams(params2);

            View vBottom = cropViewGroup.findViewById(R.id.vBottom);
            vBottom.setX(0);
            vBottom.setY(cvInnerY + cvInnerHeight);
            ViewGroup.LayoutParams params3 = vBottom.getLayoutParams();
            params3.width = screenWidth;
            params3.height = screenHeight - cvInnerY - cvInnerHeight;
            vBottom.setLayoutParams(params3);

            View vLeft = cropViewGroup.findViewById(R.id.vLeft);
            vLeft.setX(0);
            vLeft.setY(cvInnerY);
            ViewGroup.LayoutParams params4 = vLeft.getLayoutParams();
            params4.width = cvInnerX;
            params4.height = cvInnerHeight;
            vLeft.setLayoutParams(params4);

            View vRight = cropViewGroup.findViewById(R.id.vRight);
            vRight.setX(cvInnerX + cvInnerWidth);
            vRight.setY(cvInnerY);
            ViewGroup.LayoutParams params5 = vRight.getLayoutParams();
            params5.width = screenWidth - cvInnerX - cvInnerWidth;
            params5.height = cvInnerHeight;
            vRight.setLayoutParams(params5);
        }
    }

    public class BookmarkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ImageView ivBookmark = (ImageView) v;
            ImageViewState state = ImageViewState.getOrCreate(ivBookmark);
            // The flag set by updatePage decides the action. Removing soft-disables every enabled
            // bookmark on the page; adding appends one new item, even if others exist. The flag is
            // flipped at the end.
            if (state.flag) {
                // Remove the bookmarks of the current page
                if (syncCtl != null) {
                    PageSyncList bookmarks = (PageSyncList) syncCtl.bookmarks;
                    int pageIndex = currentPage;
                    Date now = new Date();
                    for (PageSyncItem item: bookmarks) {
                        if (pageIndex == item.pageIndex && !item.mDisabled) {
                            item.mDisabled = true;
                            item.setTimestamp(now);
                        }
                    }
                }
                ivBookmark.setImageResource(R.drawable.icon_bookmark_off);
            } else {
                // Add a bookmark for the current page
                if (syncCtl != null) {
                    PageSyncList bookmarks = (PageSyncList) syncCtl.bookmarks;
                    int pageIndex = currentPage;
                    Date now = new Date();
                    // The new item gets the list's sync type and the current time.
                    PageSyncItem item = new PageSyncItem(bookmarks.mSyncType, now);
                    item.pageIndex = pageIndex;
                    bookmarks.add(item);
                }

                ivBookmark.setImageResource(R.drawable.icon_bookmark_on);
                if (app.getAppType() == AppContext.APP_TYPE_2B) {
                    sendEvent2(app, getScreenName(), "PDF閱讀", "書籤", getShareKey());
                }

                String bookUrl = UrlTemplates.buildBookUrl(libInfo,
                        ((LendFormat) bookItem).lendBook.sort, ((LendFormat) bookItem).lendBook.title);
                trackEventWithItem("pdf_add_bookmark", "item_name", bookUrl);
            }
            state.flag = !state.flag;
        }
    }

    public static class EpubAvailableHandler extends ActivityFetchCallback {
        public EpubAvailableHandler(AbsPdfActivity activity) {
            super(activity);
        }

        @Override
        public void onUrlReady(Activity act, String url) {
            AbsPdfActivity activity = (AbsPdfActivity) act;
            ImageView ivEpBook = (ImageView) activity.findViewById(R.id.ivEpBook);
            // A URL from the availability request makes the EPUB button visible and keeps the URL
            // for its click handler.
            if (ivEpBook != null){
                ivEpBook.setVisibility(View.VISIBLE);
                activity.epBookUrl = url;
            } else {
                Log.e("Eric-E", "prtOnHasEpBook(): ivEpBook == null");
            }
        }
    }

    public static class DownloadListener implements AsyncDownloadBook.DownloadCallback {
        @NonNull
        public final WeakReference<AbsPdfActivity> activityRef;
        public long lastProgress = -1;
        public long totalBytes;

        public DownloadListener(AbsPdfActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTotalSize(@NonNull BookSession session, long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public void onProgress(@NonNull BookSession session, long currentTotal) {
            AbsPdfActivity activity = activityRef.get();
            if (activity != null) {
                int progress = DialogUtils.calcPercent(currentTotal, totalBytes);
                // Only non-negative percentages that differ from the last one shown are pushed to
                // the dialog.
                if (progress >= 0 && lastProgress != progress) {
                    ProgressDialog dialog = activity.progressDialog;
                    if (dialog != null) {
                        dialog.setProgress(progress);
                    }
                    lastProgress = progress;
                }
            }
        }

        @Override
        public void onFinished(@NonNull BookSession session, AsyncDownloadBook.DownloadResult result) {
            AbsPdfActivity activity = activityRef.get();
            if (activity == null) return;

            // A result of 1 is treated as success: the shelf book's EPUB file is decoded, and
            // ImportCallback opens it. Any other result shows the error message and closes the
            // progress dialog.
            if (result.result == 1) {
                ImportCallback callback = new ImportCallback(activity);
                Book epubFile = activity.shelfBook.epubFile;
                if (epubFile != null) {
                    BookSession session2 = new BookSession(activity.app, activity.userInfo, epubFile);
                    DecodeBookTask task = new DecodeBookTask(activity.shelfBook, callback);
                    task.execute(session2);
                }
            } else {
                String msg = activity.getLocalizedString(R.string.download_failure) + ", " + result.errMsg;
                ContextUtils.showAlert(activity, msg, null);

                ProgressDialog dialog = activity.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    activity.progressDialog = null;
                }
            }
        }

        @Nullable
        @Override
        public AppContext getLogger() {
            AbsPdfActivity activity = activityRef.get();
            return activity != null ? activity.app : null;
        }
    }

    public static class ImportCallback implements DecodeBookTask.DecodeCallback {
        @NonNull
        public final WeakReference<AbsPdfActivity> activityRef;

        public ImportCallback(AbsPdfActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Nullable
        @Override
        public String getString2(int resId, Object... formatArgs) {
            String retv = null;
            AbsPdfActivity activity = activityRef.get();
            if (activity != null) {
                retv = activity.getLocalizedString(resId, formatArgs);
            }
            return retv;
        }

        @Nullable
        @Override
        public AppContext getApp() {
            AbsPdfActivity activity = activityRef.get();
            return activity != null ? activity.app : null;
        }

        @Override
        public void showError(@Nullable String errMsg) {
            // A null message is ignored and leaves the dialog open.
            if (errMsg == null) return;

            AbsPdfActivity activity = activityRef.get();
            if (activity == null) return;

            ProgressDialog dialog = activity.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
                activity.progressDialog = null;
            }
            UtilityKt.showSnackbarMsg(activity, activity.getMainLayout(), errMsg,
                    R.drawable.icon_remind_notice);
        }

        @Override
        public void openBook(@NonNull Book bookItem, @NonNull AbsShelfBook<?> shelfBook) {
            AbsPdfActivity activity = activityRef.get();
            if (activity == null) return;

            ProgressDialog dialog = activity.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
                activity.progressDialog = null;
            }
            // Opens the EPUB reader for the same library, user and shelf book, deletes this book's
            // PDF files, and closes this reader with a result.
            EpubAct.launch(activity, activity.libInfo, activity.userInfo, activity.shelfBook, null);
            BookFiles.deleteBookFiles(activity.app.getAppType(), activity.userInfo, activity.bookItem);
            activity.exitWithResult();
        }
    }
    //endregion
}
