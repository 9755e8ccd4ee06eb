/*
 * The main screen switches between a library's store page and the bookshelf page, each shown as a
 * fragment tagged with the library uid or "shelf". Start intents (library, initial page, sort,
 * scan result) and activity results go through handleStartIntent and onActivityResult into
 * showStoreFrag or showShelfFrag. Those set selectedLib, rebind the matching title holder, make
 * its title bar the visible one and redraw the drawer. The drawer rebuilds its rows from the
 * library history on each initDrawerList call, and mode tracks the title drop-down so that back
 * closes it before leaving. Nested controllers run the shelf book menu, the format download panel,
 * the go-to-library overlay and the search callbacks.
 */
package com.galmebex.dp.books.lib.android.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;
import com.galmebex.dp.books.lib.android.filter.ShelfFilterAct2b;
import com.galmebex.dp.books.lib.android.qrcode.QrCodeActNew2;
import com.galmebex.dp.books.lib.android.setting.SettingAct2b;
import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.action.CookieHelper;
import app.books.ui2.ShelfFragment;
import app.config.AppConfig;
import app.booksearch.BookSearchView;
import app.drawer.AdapterHost;
import app.drawer.DrawerCloseListener;
import app.drawer.DrawerOpenListener;
import app.libapi.SimpleUnionLibCaller;
import app.library.LibraryItem;
import app.library.LibraryList;
import app.library2.AnnouncementData;
import app.library2.LibraryResult;
import app.library2.SearchResultData.SearchBook;
import app.library3.LibraryListResponse;
import app.login.LoginPage;
import app.model.account.AccountInfo;
import app.model3.ListItem;
import app.qrcode.ScanResult;
import app.search.SearchController;
import app.shelf.EpubShelfBook;
import app.store.sort.StoreFragment;
import app.ui.CollapseAnimator;
import app.ui.ViewAnimator;
import app.ui.fragment.SerializableModel;
import app.model3.Book;
import download.AsyncDownloadBook;
import download.AsyncDownloadBookNew;
import download.BookSession;
import download.DecodeBookTask;
import download.DownloadUiListener;
import shelf.view.DownloadManager;
import shelf.view.FirstFormatClickListener;
import shelf.view.FormatCloseListener;
import shelf.view.SecondFormatClickListener;
import shelf.view.ShelfDownloadFormat;
import initpara.BookDetailModel;
import initpara.CategoryDetailModel;
import initpara.EmptyModel;
import initpara.IndexModel;
import initpara.ThemeModel;
import reader.model.BaseEntry;
import startup.StartupFlow;

/**
 * The main screen: the store page of the selected library, the bookshelf page, the library drop-down
 * in the title bar and the left drawer with the libraries of the history list.
 */
public class MainAct2b extends AdapterHost<App> implements StartupFlow {
    /**
     * EXTRA_SIMP_LIB keys the start intent, the store fragment's arguments, the SelLibAct result
     * and the saved state of selectedLib alike.
     */
    public static final String EXTRA_SIMP_LIB = "simpLib";
    public static final String EXTRA_INIT_PARA = "initPara";
    public static final String EXTRA_SORT = "sort";
    public static final String EXTRA_QR_CODE_PARA = "qrCodePara";
    /**
     * Both the shelf fragment's tag and the saved-state key of the shelf title's library, so the
     * shelf page and its title are restored together.
     */
    public static final String TAG_SHELF = "shelf";

    /** Title drop-down state: 0 collapsed, 1 expanded, 2 animating. */
    public int mode = 0;
    /**
     * The library of the store page shown last. Its uid is the tag that getLibFragment looks up,
     * and the drawer highlights the row with the same uid.
     */
    @Nullable public LibraryItem selectedLib;
    /**
     * The ActState payload returned by takeRetainedTask, which the previous instance filled in
     * onDestroy with the store page's loaded data.
     */
    @Nullable public ActState startupIntentData;
    /**
     * Store and shelf title bars, built in initContent. showTitle keeps one of them visible and
     * the other gone, and shelfTitleVisible tells which one owns the drop-down.
     */
    public LoginTitleHolder titleCtl;
    public AllLibTitleHolder shelfTitleCtl;
    /**
     * Set while a search is open. onBackPressed hides it and drops the reference, so a later back
     * press no longer sees it.
     */
    @Nullable public BookSearchView searchCtl;
    /**
     * These three are created in initContent; callers check them for null because they are only
     * set once the content has been inflated.
     */
    @Nullable public BookMenuCtl bookMenuCtl;
    @Nullable public GotoLibCtl gotoLibCtl;
    @Nullable public DrawerAdapter drawerAdapter;
    /** Scan waiting for the union branch picker (request 11/12). */
    @Nullable public ScanResult qrCodeParaForSelUnionLib;
    /**
     * Set by openFirstOpenAct. onRestart uses it with an empty history to close the screen.
     */
    public boolean firstOpenShown;

    // ---- start API -------------------------------------------------------------------------

    @NonNull
    public static Intent createIntent(@NonNull Activity activity) {
        Intent intent = new Intent(activity, MainAct2b.class);
        // Callers sit above the main screen: bring it back instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * The screen finds the library through libraryOf(initPara). A LoginPage parameter opens the
     * shelf instead, and any other type names no library, so handleStartIntent falls back as
     * described there.
     */
    public static void start(@NonNull Activity activity, @Nullable BaseEntry initPara) {
        Intent intent = createIntent(activity);
        if (initPara != null) intent.putExtra(EXTRA_INIT_PARA, initPara);
        activity.startActivity(intent);
    }

    /**
     * Opens the store of this library without an initial page, as handleStartIntent sees no
     * initPara and no sort.
     */
    public static void startWithLib(@NonNull Activity activity, @NonNull LibraryItem lib) {
        Intent intent = createIntent(activity);
        intent.putExtra(EXTRA_SIMP_LIB, lib);
        activity.startActivity(intent);
    }

    /**
     * The sort string becomes a SortPara in handleStartIntent, and only when no initPara is
     * present. A sort given with an initPara is ignored.
     */
    public static void startWithLibSort(@NonNull Activity activity, @NonNull LibraryItem lib, @NonNull String sort) {
        Intent intent = createIntent(activity);
        intent.putExtra(EXTRA_SIMP_LIB, lib);
        intent.putExtra(EXTRA_SORT, sort);
        activity.startActivity(intent);
    }

    /**
     * The scan's title, when present, decides the library. After the store is shown, openQrCode
     * opens the scanned book if the scan is a detail code.
     */
    public static void startWithQrCode(@NonNull Activity activity, @NonNull ScanResult qrCodePara) {
        Intent intent = createIntent(activity);
        intent.putExtra(EXTRA_QR_CODE_PARA, qrCodePara);
        activity.startActivity(intent);
    }

    // ---- life cycle ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Store data kept across a recreation comes back as the payload that onDestroy of the
        // previous instance put into retainedFragment.
        startupIntentData = (ActState) takeRetainedTask();
        // The detail pages read favourites from the helper, as the shelf loads it.
        app.initHelper();
        if (bundle != null) {
            // Recreated (e.g. rotation): the fragment manager restores the page; the titles follow it.
            LibraryItem lib = (LibraryItem) bundle.getSerializable(EXTRA_SIMP_LIB);
            // selectedLib is saved even when null. With nothing saved the store title keeps
            // whatever it had, and only a saved library is rebound.
            if (lib != null) {
                selectedLib = lib;
                titleCtl.library = lib;
                titleCtl.bind();
            }
            // A restored shelf fragment means the shelf was on screen, so its title bar is brought
            // back instead of the store title.
            if (getShelfFragment() != null) {
                shelfTitleCtl.library = (LibraryItem) bundle.getSerializable(TAG_SHELF);
                shelfTitleCtl.bind();
                showTitle(true);
            }
            // Returning here skips the update check and the start intent, so a recreation does not
            // replace the page the fragment manager restored.
            return;
        }
        // On a fresh start the update check runs first. A start intent that names neither a
        // library nor a page falls back to the first library of the history.
        showUpdateReminder();
        if (!handleStartIntent(getIntent())) {
            selectFirstHistoryLib(true);
        }
    }

    /** The reminder while its config loads: its task holds it only weakly. */
    @Nullable public AppConfig updateReminder;

    /** Checks the app's version config and offers an update when a newer version is out. */
    public void showUpdateReminder() {
        // The field keeps a strong reference to the reminder while its config loads, because its
        // task holds it only weakly.
        AppConfig reminder = updateReminder = new AppConfig();
        reminder.activity = this;
        reminder.deviceSdkLevel = Build.VERSION.SDK_INT;
        reminder.themeColor = ContextCompat.getColor(this, R.color.C1);
        reminder.dismissListener = this;
        reminder.show(getSupportFragmentManager(), "updateReminder");
    }

    @Override
    public void onReminderFinished() {
        // The screen does not wait for the reminder: the store or the first-run screen is already up.
        Log.i("Main-I", "onReminderFinished()");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onCreate reads back. The shelf title's library may be
        // null if the shelf was never shown.
        outState.putSerializable(EXTRA_SIMP_LIB, selectedLib);
        outState.putSerializable(TAG_SHELF, shelfTitleCtl.library);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent. With CLEAR_TOP and SINGLE_TOP,
        // repeat starts arrive here instead of creating a new screen. The boolean result is
        // ignored, so an intent naming no library leaves the current page as it is.
        setIntent(intent);
        handleStartIntent(intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Back from the first-run screen without picking a library: nothing to show.
        if (firstOpenShown && app.getHistoryLibList().isEmpty()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The state is gathered before super.onDestroy. When no store page is found, storeState
        // stays null but the state is still handed to retainedFragment.
        ActState state = new ActState();
        StoreFragment frag = selectedLib == null ? null : getLibFragment(selectedLib.uid);
        if (frag != null) {
            StoreFragment.StoreState storeState = new StoreFragment.StoreState();
            storeState.bookCate = frag.bookCateData;
            storeState.themeProd = frag.themeProdData;
            storeState.newBook = frag.newBookData;
            state.storeState = storeState;
        }
        // The payload is read back by takeRetainedTask in the next instance's onCreate.
        if (retainedFragment != null) {
            retainedFragment.payload = state;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: an open drawer closes, then an open search hides, then an
        // expanded drop-down (mode 1) collapses. Only otherwise does the screen leave. During the
        // collapse animation (mode 2) back goes to the default handling.
        View drawer = findViewById(R.id.llLeftDrawer);
        if (drawer != null && drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else if (searchCtl != null && searchCtl.view.getVisibility() == View.VISIBLE) {
            searchCtl.hide(null);
            searchCtl = null;
        } else if (mode == 1) {
            // The drop-down belongs to the title bar that is visible. Passing no library and no
            // listener makes the collapse change nothing.
            closeLibList(this, shelfTitleVisible() ? shelfTitleCtl : titleCtl, null, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getDrawerLayoutResId() {
        return R.layout.v3_ll_main_drawer;
    }

    @Override
    public void initContent() {
        RelativeLayout main = getMainLayout();
        // flTitle exists once the content is inflated, so a second call does not inflate the title
        // and pages again.
        if (main.findViewById(R.id.flTitle) == null) {
            getThemedInflater().inflate(R.layout.v3_rl_main_content, main, true);
            // The pages go under the title bar; the drop-down and the overlays lie above them.
            View flMain = main.findViewById(R.id.flMain);
            ((RelativeLayout.LayoutParams) flMain.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.flTitle);
        }
        // Title holders, controllers and the drawer adapter are created anew each time. A library
        // already selected is then marked in the new store title.
        titleCtl = new LoginTitleHolder(this, findViewById(R.id.rlStoreTitle));
        shelfTitleCtl = new AllLibTitleHolder(this, findViewById(R.id.rlShelfTitle));
        bookMenuCtl = new BookMenuCtl(this);
        gotoLibCtl = new GotoLibCtl(this);
        RecyclerView rvDrawer = findViewById(R.id.rvDrawer);
        rvDrawer.setLayoutManager(new LinearLayoutManager(this));
        drawerAdapter = new DrawerAdapter(this);
        rvDrawer.setAdapter(drawerAdapter);
        if (selectedLib != null) {
            // selectLib re-resolves the library only when the uid differs from the holder's, then
            // rebinds the name.
            titleCtl.selectLib(selectedLib.uid);
        }
    }

    @NonNull
    public Context getContext() {
        return this;
    }

    // ---- intents and results ---------------------------------------------------------------

    /**
     * Shows what the start intent asks for. False when it names no library and no page.
     */
    public boolean handleStartIntent(@Nullable Intent intent) {
        // The checks run in a fixed order. A LoginPage parameter opens the shelf and ignores the
        // rest. A scan's title overrides the library extra, and the library extra overrides the
        // one derived from initPara. For example, startWithLibSort(L, "B1") gives no scan, library
        // L and no initPara, so initPara becomes SortPara("B1") and L's store opens with it.
        if (intent == null) return false;
        ScanResult qr = (ScanResult) intent.getSerializableExtra(EXTRA_QR_CODE_PARA);
        LibraryItem lib = (LibraryItem) intent.getSerializableExtra(EXTRA_SIMP_LIB);
        BaseEntry initPara = (BaseEntry) intent.getSerializableExtra(EXTRA_INIT_PARA);
        String sort = intent.getStringExtra(EXTRA_SORT);
        // The login page target is the shelf, whatever library the intent carries.
        if (initPara instanceof LoginPage) {
            showShelfFrag();
            return true;
        }
        if (qr != null && qr.title != null) {
            // The scan's title is a library uid, turned into a library item through
            // LibraryResult.accountOf.
            lib = LibraryResult.accountOf(app, qr.title);
        }
        if (lib == null) lib = libraryOf(initPara);
        if (lib == null) return false;
        if (initPara == null && sort != null) {
            initPara = new SortPara(sort);
        }
        // The library goes into the history before the drawer is rebuilt, so the drawer lists it
        // when the store appears.
        app.registerHistoryLib2(lib.uid, null);
        initDrawerList();
        showStoreFrag("handleStartIntent()", false, lib, initPara);
        // The scan is opened after the store page is set up, so the book's detail page sits over
        // that library's store.
        if (qr != null) openQrCode(qr);
        return true;
    }

    /** The library an initial parameter (AnnListAct's links) belongs to. */
    @Nullable
    public static LibraryItem libraryOf(@Nullable BaseEntry initPara) {
        // Only these four page models carry a library. Any other parameter, including null, gives
        // null.
        if (initPara instanceof BookDetailModel) return ((BookDetailModel) initPara).library;
        if (initPara instanceof CategoryDetailModel) return ((CategoryDetailModel) initPara).library;
        if (initPara instanceof IndexModel) return ((IndexModel) initPara).library;
        if (initPara instanceof ThemeModel) return ((ThemeModel) initPara).library;
        return null;
    }

    /** A scanned book code (title: library uid, detail: sort, footer: item id) opens that book's detail page over the library's store. */
    public void openQrCode(@NonNull ScanResult qr) {
        // A scan opens a book only when it has a library uid, a sort and an item id, and its
        // message is "detail". The footer must parse as an int: "42" opens item 42, while a footer
        // such as "4x" is logged and nothing opens.
        if (qr.title == null || qr.detail == null || qr.footer == null) return;
        if (!"detail".equals(qr.message)) return;
        try {
            BookDtlAct2b.launch(this, LibraryResult.accountOf(app, qr.title), "", qr.detail, Integer.parseInt(qr.footer), false);
        } catch (NumberFormatException e) {
            Log.e("Main-E", "openQrCode(): itemId = " + qr.footer);
        }
    }

    /**
     * The picker's choice comes back in onActivityResult under the given request code; 9 registers
     * the library and shows its store.
     */
    public void openSelLibAct(int requestCode, boolean isAuto) {
        Intent intent = new Intent(this, SelLibAct.class);
        intent.putExtra("isAuto", isAuto);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.translate_in_from_right_500, R.anim.steady);
    }

    public void openFirstOpenAct() {
        // The flag is set before the first-run screen starts, so onRestart can tell a return from
        // it.
        firstOpenShown = true;
        Intent intent = new Intent(this, FirstOpenAct.class);
        intent.putExtra("needHelpAct", true);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match those passed to startActivityForResult here and in the drawer
        // tasks. Codes not listed fall into default, which refreshes the titles and the shelf.
        switch (requestCode) {
            case 1: // AnnListAct
                // The announcement list may have updated the last-viewed time, so the bell is
                // recomputed against the store's announcements.
                updateNotifIcon(hasNewAnnouncement());
                break;
            case 9: // SelLibAct
                if (resultCode == RESULT_OK && data != null) {
                    LibraryItem lib = (LibraryItem) data.getSerializableExtra(EXTRA_SIMP_LIB);
                    if (lib != null) {
                        app.registerHistoryLib2(lib.uid, null);
                        initDrawerList();
                        showStoreFrag("onActResultSelLibAct()", false, lib, null);
                    }
                }
                break;
            case 11: // SelUnionLibAct from the title's login button
            case 12: // SelUnionLibAct from the account switch dialog
                // A cancelled branch picker drops the pending scan, so a later unrelated login
                // does not open it.
                if (resultCode != RESULT_OK) qrCodeParaForSelUnionLib = null;
                if (resultCode == RESULT_OK && selectedLib != null) {
                    // The login targets the uid stored for the selected library; without a stored
                    // uid nothing starts.
                    String uid = selectedLib.getStoredLibUid(app);
                    if (uid != null) {
                        CookieHelper.startLogin(this, LibraryResult.accountOf(app, uid));
                    }
                }
                break;
            case 7: // SettingAct2b: a new language needs the screen rebuilt
                if (data != null && data.getBooleanExtra("appLocChanged", false)) {
                    recreate();
                }
                break;
            case 6: // QrCodeActNew2, which may have logged in
                // The scanner may have logged in, so titles and drawer are refreshed before any
                // scanned book opens.
                refreshLibSelection();
                if (resultCode == RESULT_OK && data != null) {
                    ScanResult qr = (ScanResult) data.getSerializableExtra(EXTRA_QR_CODE_PARA);
                    if (qr != null) openQrCode(qr);
                }
                break;
            default: // 0 login, 2 booking, 3 favourites, 4 shelf filter, 5 library login, 10001/10002 readers
                // After a login (request 0) the helper is rebuilt so the detail pages read the new
                // account's favourites.
                if (requestCode == 0) app.initHelper();
                refreshLibSelection();
                ShelfFragment shelf = getShelfFragment();
                if (shelf != null) {
                    if (requestCode == 4) {
                        // This break leaves the whole switch, so a cancelled filter also skips the
                        // shelf refresh and the pending-scan check below.
                        if (resultCode != RESULT_OK || data == null) break;
                        ShelfFilterAct2b.FilterData filter = (ShelfFilterAct2b.FilterData) data.getSerializableExtra("data");
                        if (filter != null) shelf.filterState = filter;
                    }
                    shelf.refreshShelf(this, false);
                }
                // A scan that waited for the union branch login opens once the login result
                // arrives, and it is cleared first so it opens only once.
                if (requestCode == 0 && qrCodeParaForSelUnionLib != null) {
                    ScanResult qr = qrCodeParaForSelUnionLib;
                    qrCodeParaForSelUnionLib = null;
                    openQrCode(qr);
                }
                break;
        }
    }

    // ---- pages -----------------------------------------------------------------------------

    @NonNull
    public SharedPreferences getLibPrefs() {
        return app.getPrefs();
    }

    @Nullable
    public StoreFragment getLibFragment(@NonNull String uid) {
        // Store pages are tagged with their library uid. Null when no fragment has that tag or the
        // fragment is not a store page.
        Fragment f = getSupportFragmentManager().findFragmentByTag(uid);
        return f instanceof StoreFragment ? (StoreFragment) f : null;
    }

    @Nullable
    public ShelfFragment getShelfFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_SHELF);
        return f instanceof ShelfFragment ? (ShelfFragment) f : null;
    }

    public void showStoreFrag(@NonNull String caller, boolean noAnim, @NonNull LibraryItem lib, @Nullable BaseEntry initPara) {
        // caller only names the path in the log line.
        Log.i("Main-I", caller + " -> showStoreFrag(): lib = " + lib.uid);
        // An open book menu is closed before the page changes, so it does not stay anchored to a
        // row that is gone.
        hideBookMenus();
        selectedLib = lib;
        titleCtl.library = lib;
        titleCtl.bind();
        showTitle(false);
        // A new StoreFragment is made on each call, even for the library already shown. Its
        // arguments carry the library and any initial page under the same extra keys as the start
        // intent.
        StoreFragment frag = new StoreFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SIMP_LIB, lib);
        if (initPara != null) args.putSerializable(EXTRA_INIT_PARA, initPara);
        frag.setArguments(args);
        // The fragment tag is the library uid, which getLibFragment and hasNewAnnouncement use to
        // find this page again.
        replaceFragment(noAnim, frag, lib.uid);
        // The bell starts plain for the new store; hasNewAnnouncement needs that store's loaded
        // announcements.
        updateNotifIcon(false);
        // Redrawn so that the drawer highlights the newly selected library row.
        if (drawerAdapter != null) drawerAdapter.notifyDataSetChanged();
    }

    public void selectStoreFrag(@NonNull LibraryItem lib) {
        app.registerHistoryLib2(lib.uid, null);
        initDrawerList();
        showStoreFrag("selectStoreFrag()", false, lib, null);
    }

    public void showShelfFrag() {
        hideBookMenus();
        // The shelf title starts at "all libraries" the first time and keeps the last chosen
        // library after that.
        if (shelfTitleCtl.library == null) {
            shelfTitleCtl.library = LibraryItem.createAll(this);
        }
        shelfTitleCtl.bind();
        showTitle(true);
        replaceFragment(false, new ShelfFragment(), TAG_SHELF);
        if (drawerAdapter != null) drawerAdapter.notifyDataSetChanged();
    }

    public boolean shelfTitleVisible() {
        // Tells which title holder owns the drop-down, for back handling.
        return findViewById(R.id.rlShelfTitle).getVisibility() == View.VISIBLE;
    }

    public void showTitle(boolean shelf) {
        findViewById(R.id.rlShelfTitle).setVisibility(shelf ? View.VISIBLE : View.GONE);
        findViewById(R.id.rlStoreTitle).setVisibility(shelf ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the first library of the history, or the first-run screen when there is none.
     */
    public void selectFirstHistoryLib(boolean noAnim) {
        initDrawerList();
        // The history can list uids whose library data is not cached, so an empty LibraryList does
        // not always mean an empty history.
        LibraryList libs = LibraryList.fromAll(app);
        if (libs.isEmpty()) {
            List<String> history = app.getHistoryLibList();
            if (history.isEmpty()) {
                // No history at all means the first run. The first-run screen sets firstOpenShown,
                // which onRestart checks.
                openFirstOpenAct();
            } else {
                // The library data is not cached yet: the picker loads it.
                openSelLibAct(9, true);
            }
            return;
        }
        // The first library of the cached list is shown, with no initial page.
        showStoreFrag("selectFirstHistoryLib()", noAnim, libs.get(0), null);
    }

    /** Log-in state or account of a library changed: redraw titles, banner and drawer. */
    public void refreshLibSelection() {
        // Both holders may still be null before initContent. The shelf title is rebound only once
        // it has a library, that is after the shelf has been shown.
        if (titleCtl != null) titleCtl.bind();
        if (shelfTitleCtl != null && shelfTitleCtl.library != null) shelfTitleCtl.bind();
        StoreFragment frag = selectedLib == null ? null : getLibFragment(selectedLib.uid);
        // The banner shows the store's log-in state, so it is rebound along with the titles.
        if (frag != null) frag.bindBanner(this);
        initDrawerList();
    }

    public void initDrawerList() {
        // Rebuilding the rows can itself move the store to another library (see
        // DrawerItemList.rebuildItems).
        if (drawerAdapter != null) DrawerAdapter.refreshItems(drawerAdapter);
    }

    public void updateNotifIcon(boolean hasNew) {
        // The bell lives in the store title, so this reads the store title's root view.
        ImageView iv = titleCtl.recycler.findViewById(R.id.ivNotif);
        iv.setImageResource(hasNew ? R.drawable.icon_notif_new : R.drawable.icon_notif);
    }

    public boolean hasNewAnnouncement() {
        // False when there is no store page or it has not loaded announcements or its library.
        // Otherwise any announcement updated after the last viewed time counts: last viewed 100
        // with update times 90 and 120 gives true.
        StoreFragment frag = selectedLib == null ? null : getLibFragment(selectedLib.uid);
        if (frag == null || frag.mAnnouncementData == null || frag.mSimpLib == null) return false;
        long lastViewed = app.getAnnLastViewedTime(frag.mSimpLib.uid);
        for (AnnouncementData.Announcement ann : frag.mAnnouncementData.announcements) {
            if (ann.updateTime > lastViewed) return true;
        }
        return false;
    }

    public void hideBookMenus() {
        if (bookMenuCtl != null) bookMenuCtl.refresh();
    }

    public int measureListHeight(@NonNull List<?> rows) {
        // The list grows one row height per row but stops at two thirds of the main layout. With
        // 48 px rows and a 600 px layout, 5 rows give 240 px and 12 rows give min(576, 400) = 400
        // px. Before layout the main height is 0, so no cap applies.
        int height = rows.size() * getDimenPixels(R.dimen.title_lib_item_height);
        View main = getMainLayout();
        int max = main == null ? 0 : main.getHeight() * 2 / 3;
        return max > 0 ? Math.min(height, max) : height;
    }

    public static void setupLibList(@NonNull MainAct2b act, @NonNull TitleHolder title, @Nullable LibraryItem selected, @Nullable LibraryItem defaultLib) {
        RecyclerView list = act.findViewById(R.id.rvTitleLibList);
        OnLibChangedListener listener = null;
        // The listener is passed on only when a library was picked and it differs from the one
        // shown when the list opened (defaultLib). Picking the same library just closes the list.
        boolean changed = selected != null && (defaultLib == null || !selected.uid.equals(defaultLib.uid));
        if (changed && list.getAdapter() instanceof LibListAdapter) {
            listener = ((LibListAdapter) list.getAdapter()).listener;
        }
        closeLibList(act, title, selected, listener);
    }

    public static void closeLibList(@NonNull MainAct2b act, @NonNull TitleHolder title, @Nullable LibraryItem lib, @Nullable OnLibChangedListener listener) {
        RecyclerView list = act.findViewById(R.id.rvTitleLibList);
        // Mode 2 marks the collapse animation, during which back goes to the default handling.
        act.mode = 2;
        new CollapseAnimator(list, -1, 0, new LibListCallback(act, list, lib, title, listener));
    }

    // ---- shelf books -----------------------------------------------------------------------

    public void logBookEvent(@NonNull String action, @NonNull EpubShelfBook shelfBook) {
        // The event name is "shelf_" followed by the action, with the book title as item_name.
        logEventParam(app, analytics, "shelf_" + action, "item_name", shelfBook.getTitle());
    }

    public void trackPage(@NonNull String pageName, @NonNull String pageTitle) {
        logViewCollection(pageName, pageTitle);
    }

    /** Decodes a downloaded shelf book and opens it in its reader (AdapterHost.OpenBookCallback). */
    public void openBook2(@NonNull EpubShelfBook shelfBook) {
        // busy stops a second open while a book decodes. It is set before the task starts, and the
        // callback and the wait dialog are kept in the host's pendingCallback and pendingTask.
        if (busy) return;
        // The same uid gives both the account, for the download session, and the library item
        // passed to the callback.
        AccountInfo account = app.getAccount(shelfBook.uid);
        busy = true;
        OpenBookCallback callback = new OpenBookCallback(this, LibraryResult.accountOf(app, shelfBook.uid), account);
        pendingCallback = callback;
        pendingTask.show(this, getStringFormatted(R.string.please_wait_a_moment));
        // The downloaded format (the shelf row opens only a book that has one), else the first.
        Book file = shelfBook.findFile(app.getAppType(), account);
        // findFile may return null, in which case the book's first available file is decoded.
        new DecodeBookTask(shelfBook, callback).execute(new BookSession(app, account, file != null ? file : shelfBook.getAvailableFile()));
    }

    /**
     * Downloads a shelf book into its shelf row (anchor). The format panel is shown when the book has
     * two formats, or always when autoSelect is false (download again).
     */
    public void showDownloadFormat(@NonNull EpubShelfBook shelfBook, @NonNull View anchor, boolean autoSelect) {
        // With autoSelect set and a single format, the download starts at once with that format.
        // With both formats, or when autoSelect is false (download again), the panel asks first.
        DownloadFormatCtl ctl = new DownloadFormatCtl(anchor);
        ctl.book = shelfBook;
        if (autoSelect && !shelfBook.hasBothFiles()) {
            ctl.onDownload(shelfBook.getAvailableFile());
        } else {
            ctl.show();
        }
    }

    /**
     * The format panel of one shelf row. itemView is that row, which shows the download progress.
     */
    public class DownloadFormatCtl extends ShelfDownloadFormat {
        @NonNull public final View itemView;

        public DownloadFormatCtl(@NonNull View itemView) {
            super(MainAct2b.this, getMainLayout());
            this.itemView = itemView;
        }

        public void show() {
            // Any open format panel is removed first, so only one panel is on screen.
            removeDownloadFormat();
            View panel = getThemedInflater().inflate(R.layout.v3_rl_shelf_download_format, container, false);
            container.addView(panel);
            View first = panel.findViewById(R.id.tvFirstFormat);
            // Each format option is visible only when the book has that file.
            first.setVisibility(book != null && book.epubFile != null ? View.VISIBLE : View.GONE);
            first.setOnClickListener(new FirstFormatClickListener(this));
            View second = panel.findViewById(R.id.tvSecondFormat);
            second.setVisibility(book != null && book.udfFile != null ? View.VISIBLE : View.GONE);
            second.setOnClickListener(new SecondFormatClickListener(this));
            panel.setOnClickListener(new FormatCloseListener(this));
            ViewAnimator.slideInFromBottom(panel.findViewById(R.id.llDownloadFormat));
        }

        @Override
        public void onDownload(@NonNull Book file) {
            removeDownloadFormat();
            // The account is looked up by the shelf book's library uid, so any other book type
            // downloads nothing.
            if (!(book instanceof EpubShelfBook)) return;
            AccountInfo account = app.getAccount(((EpubShelfBook) book).uid);
            AsyncDownloadBook task = new AsyncDownloadBookNew(new BookSession(app, account, file), new DownloadUiListener<>(MainAct2b.this, itemView));
            // The shared download list is locked while adding, as other code iterates it.
            synchronized (DownloadManager.downloads) {
                DownloadManager.downloads.add(task);
            }
            // The row is switched to its progress look before the task starts.
            setVisible(itemView, R.id.vBookCoverMask, View.VISIBLE);
            setVisible(itemView, R.id.rlDownload, View.VISIBLE);
            setVisible(itemView, R.id.ivDownload, View.GONE);
            setVisible(itemView, R.id.pcDownloadProgress, View.VISIBLE);
            task.execute();
        }
    }

    public static void setVisible(@NonNull View parent, int id, int visibility) {
        // Rows without the view are left as they are.
        View v = parent.findViewById(id);
        if (v != null) v.setVisibility(visibility);
    }

    // ---- nested types ----------------------------------------------------------------------

    /** What survives a recreation: the store page's loaded data. */
    public static class ActState extends SerializableModel {
        /**
         * Null when no store page existed at destroy time.
         */
        @Nullable public StoreFragment.StoreState storeState;
    }

    /** Initial parameter that only picks the store tab (startWithLibSort); the pages have nothing to do. */
    public static class SortPara extends EmptyModel implements BaseEntry.Labeled {
        /**
         * The label is the sort itself, which the store pages use to pick the tab.
         */
        @NonNull public final String sort;

        public SortPara(@NonNull String sort) {
            this.sort = sort;
        }

        @NonNull
        @Override
        public String getLabel() {
            return sort;
        }
    }

    public interface OnLibChangedListener {
        void onLibChanged(@Nullable LibraryItem lib);
    }

    /** Title bar with the library drop-down; type 0 = store title, 1 = shelf ("all libraries"). */
    public static class TitleHolder {
        /**
         * titleType is 0 for the store title and 1 for the shelf title. LibListAdapter uses it to
         * offer removal only in the store list.
         */
        public final MainAct2b activity;
        public final int titleType;
        /** Root of the title bar; ExpandAnimator reads it as recycler, CollapseAnimator as listener. */
        @NonNull public final View recycler;
        @NonNull public final View listener;
        @Nullable public LibraryItem library;

        /**
         * Each title bar wires its drop-down, search and drawer buttons the same way, and starts
         * with the down arrow.
         */
        public TitleHolder(@NonNull MainAct2b activity, @NonNull View view, int titleType) {
            this.activity = activity;
            this.recycler = view;
            this.listener = view;
            this.titleType = titleType;
            view.findViewById(R.id.llSelLib).setOnClickListener(new TitleListClickListener(this));
            view.findViewById(R.id.ivSearch).setOnClickListener(new SearchClickListener(this));
            view.findViewById(R.id.ivMenu).setOnClickListener(new DrawerOpenListener(activity));
            ((ImageView) view.findViewById(R.id.ivSelectedLib)).setImageResource(R.drawable.icon_down);
        }

        /**
         * In the store title, picking a library shows that library's store; a null pick does
         * nothing.
         */
        @NonNull
        public OnLibChangedListener createLibChangedListener() {
            return new OnLibChangedListener() {
                @Override
                public void onLibChanged(@Nullable LibraryItem lib) {
                    if (lib != null) activity.showStoreFrag("onLibChanged()", false, lib, null);
                }
            };
        }

        /** Marks the library with this uid as the shown one. */
        public void selectLib(@Nullable String uid) {
            // A null uid leaves the title as it is. The same uid keeps the current object and only
            // rebinds.
            if (uid == null) return;
            if (library == null || !uid.equals(library.uid)) {
                library = LibraryResult.accountOf(activity.app, uid);
            }
            bind();
        }

        public void bind() {
            TextView tv = recycler.findViewById(R.id.tvLibName);
            // An empty name shows while no library is set.
            tv.setText(library == null ? "" : library.name);
        }
    }

    /** Store title: adds the log-in (or, logged in, account) button and the announcements bell. */
    public static class LoginTitleHolder extends TitleHolder {
        /**
         * The store title has no go-to-library button; that belongs to the shelf title.
         */
        public LoginTitleHolder(@NonNull MainAct2b activity, @NonNull View view) {
            super(activity, view, 0);
            view.findViewById(R.id.tvLogin).setOnClickListener(new OpenLibClickListener(this));
            view.findViewById(R.id.ivNotif).setOnClickListener(new AnnouncementClickListener(this));
            view.findViewById(R.id.ivGotoLib).setVisibility(View.GONE);
        }

        @Override
        public void bind() {
            super.bind();
            // The login button is hidden with no library. Otherwise its text reads "my account"
            // when the library is logged in and "log in" when it is not.
            boolean loggedIn = library != null && library.isLoggedIn(activity.app);
            TextView tvLogin = recycler.findViewById(R.id.tvLogin);
            tvLogin.setVisibility(library == null ? View.GONE : View.VISIBLE);
            tvLogin.setText(activity.getStringFormatted(loggedIn ? R.string.main_my_account : R.string.main_login));
        }
    }

    /** Shelf title: "all libraries" or one logged-in library, and the go-to-library button. */
    public static class AllLibTitleHolder extends TitleHolder {
        /**
         * The shelf title has no login button or bell; the go-to-library button opens the overlay.
         */
        public AllLibTitleHolder(@NonNull MainAct2b activity, @NonNull View view) {
            super(activity, view, 1);
            view.findViewById(R.id.tvLogin).setVisibility(View.GONE);
            view.findViewById(R.id.ivNotif).setVisibility(View.GONE);
            view.findViewById(R.id.ivGotoLib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.gotoLibCtl != null) activity.gotoLibCtl.show();
                }
            });
        }

        /**
         * On the shelf, any pick (even null) reloads the shelf, whose title already holds the
         * chosen library.
         */
        @NonNull
        @Override
        public OnLibChangedListener createLibChangedListener() {
            return new OnLibChangedListener() {
                @Override
                public void onLibChanged(@Nullable LibraryItem lib) {
                    ShelfFragment shelf = activity.getShelfFragment();
                    if (shelf != null) shelf.refreshShelf(activity, false);
                }
            };
        }

        @Override
        public void selectLib(@Nullable String uid) {
            // The same uid only rebinds. The "all libraries" uid is rebuilt by createAll rather
            // than resolved through LibraryResult.accountOf, and any other uid falls to the base
            // lookup.
            if (uid != null && library != null && uid.equals(library.uid)) {
                bind();
                return;
            }
            if (uid != null && uid.equals(LibraryItem.createAll(activity).uid)) {
                library = LibraryItem.createAll(activity);
                bind();
                return;
            }
            super.selectLib(uid);
        }
    }

    /** Picks the union's member library, then logs in (requests 11, 12). */
    public static class LibBookTask extends SimpleUnionLibCaller<MainAct2b> {
        /**
         * The scan the user was opening when the library's union asked for a branch; null when
         * none.
         */
        @Nullable public final ScanResult qrCodePara;

        public LibBookTask(MainAct2b act, LibraryItem library, int mode) {
            this(act, library, mode, null);
        }

        public LibBookTask(MainAct2b act, LibraryItem library, int mode, @Nullable ScanResult qrCodePara) {
            super(act, library, mode);
            this.qrCodePara = qrCodePara;
        }

        @Override
        public void onUnionLoaded(@NonNull LibraryListResponse rspn) {
            // The scan is kept on the activity only when the picker was launched, so
            // onActivityResult can open it after the login.
            MainAct2b act = launchSelUnion(rspn);
            if (act != null) act.qrCodeParaForSelUnionLib = qrCodePara;
        }
    }

    // ---- drawer ----------------------------------------------------------------------------

    public static class DrawerItem {
        /**
         * Row types of the left drawer, in the order rebuildItems adds them.
         */
        public static final int TYPE_SHELF = 0;
        public static final int TYPE_LIB_HEADER = 1;
        public static final int TYPE_LIB = 2;
        public static final int TYPE_ADD_LIB = 3;
        public static final int TYPE_SCAN = 4;
        public static final int TYPE_SETTING = 5;

        public final int type;
        @Nullable public final LibraryItem lib;

        public DrawerItem(int type, @Nullable LibraryItem lib) {
            this.type = type;
            this.lib = lib;
        }
    }

    public static class DrawerState {
        /**
         * Whether the library rows are listed under the header; the header toggles it.
         */
        public boolean expanded = true;
    }

    /**
     * selectMode turns library rows into check boxes. selectedUids holds the ticked library uids,
     * and changed asks the next rebuild to check whether the shown library was removed.
     */
    public static class DrawerItemList extends ArrayList<DrawerItem> {
        public final MainAct2b activity;
        public final DrawerState state;
        public boolean selectMode;
        public boolean changed;
        @NonNull public final Set<String> selectedUids = new HashSet<>();

        public DrawerItemList(@NonNull MainAct2b activity, @NonNull DrawerState state) {
            this.activity = activity;
            this.state = state;
        }

        public void rebuildItems() {
            // The rows are built in a fixed order. With 3 libraries expanded this gives 8 rows
            // (shelf, header, 3 libraries, add, scan, settings); collapsed, it gives 5.
            clear();
            add(new DrawerItem(DrawerItem.TYPE_SHELF, null));
            add(new DrawerItem(DrawerItem.TYPE_LIB_HEADER, null));
            LibraryList libs = LibraryList.fromAll(activity.app);
            if (state.expanded) {
                for (LibraryItem lib : libs) add(new DrawerItem(DrawerItem.TYPE_LIB, lib));
            }
            add(new DrawerItem(DrawerItem.TYPE_ADD_LIB, null));
            add(new DrawerItem(DrawerItem.TYPE_SCAN, null));
            add(new DrawerItem(DrawerItem.TYPE_SETTING, null));
            // Deleting the shown library moves the store to the first one left.
            LibraryItem shown = activity.selectedLib;
            // Only when changed is set and the shown library is no longer in the list does the
            // store move.
            if (changed && shown != null && !libs.containsUid(shown.uid)) {
                // changed is cleared before selectFirstHistoryLib, whose initDrawerList rebuilds
                // these rows again, so that nested rebuild does not switch libraries a second
                // time.
                changed = false;
                activity.selectFirstHistoryLib(false);
            }
            changed = false;
        }
    }

    public static class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MainAct2b activity;
        /**
         * One state object, shared with the row list so that the header toggle and rebuildItems
         * agree on expansion.
         */
        public final DrawerState state = new DrawerState();
        public final DrawerItemList items;

        public DrawerAdapter(@NonNull MainAct2b activity) {
            this.activity = activity;
            this.items = new DrawerItemList(activity, state);
            items.rebuildItems();
        }

        @SuppressLint("NotifyDataSetChanged")
        public static void refreshItems(@NonNull DrawerAdapter adapter) {
            adapter.items.rebuildItems();
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row type uses the same layout; onBindViewHolder shows the parts each type
            // needs.
            View view = activity.getThemedInflater().inflate(R.layout.v3_ll_drawer_item, parent, false);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DrawerItem item = items.get(position);
            View v = holder.itemView;
            TextView tvTitle = v.findViewById(R.id.tvTitle);
            ImageView ivCheck = v.findViewById(R.id.ivCheck);
            ImageView ivToggle = v.findViewById(R.id.ivToggle);
            TextView tvDelete = v.findViewById(R.id.tvDelete);
            TextView tvCancel = v.findViewById(R.id.tvCancel);
            // Holders are reused across types, so every optional part is hidden and the highlight
            // cleared before each bind.
            ivCheck.setVisibility(View.GONE);
            ivToggle.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            v.setSelected(false);
            switch (item.type) {
                case DrawerItem.TYPE_SHELF:
                    tvTitle.setText(activity.getStringFormatted(R.string.main_my_bookshelf));
                    v.setOnClickListener(new DrawerCloseListener(activity, new ShowShelfTask(activity)));
                    break;
                case DrawerItem.TYPE_LIB_HEADER:
                    tvTitle.setText(activity.getStringFormatted(R.string.main_my_libraries));
                    ivToggle.setVisibility(View.VISIBLE);
                    ivToggle.setImageResource(state.expanded ? R.drawable.icon_up : R.drawable.icon_down);
                    ivToggle.setOnClickListener(new ToggleClickListener(this));
                    v.setOnClickListener(new ToggleClickListener(this));
                    tvDelete.setVisibility(View.VISIBLE);
                    // The same button reads "select" and then, in select mode, "delete". The
                    // cancel button appears only in select mode.
                    tvDelete.setText(activity.getStringFormatted(items.selectMode ? R.string.main_delete : R.string.main_select));
                    tvDelete.setOnClickListener(new DeleteSelectedClickListener(this));
                    if (items.selectMode) {
                        tvCancel.setVisibility(View.VISIBLE);
                        tvCancel.setOnClickListener(new CancelSelectionClickListener(this));
                    }
                    break;
                case DrawerItem.TYPE_LIB:
                    LibraryItem lib = item.lib;
                    tvTitle.setText(lib == null ? "" : lib.name);
                    // In select mode the check mark follows selectedUids and a tap goes to
                    // MelvaTixClickListener. Otherwise the row of the shown library is
                    // highlighted, and a tap closes the drawer and then runs BindLibTask.
                    if (items.selectMode) {
                        ivCheck.setVisibility(View.VISIBLE);
                        ivCheck.setSelected(lib != null && items.selectedUids.contains(lib.uid));
                        v.setOnClickListener(new MelvaTixClickListener(this, item, position));
                    } else {
                        v.setSelected(lib != null && activity.selectedLib != null && lib.uid.equals(activity.selectedLib.uid));
                        v.setOnClickListener(new DrawerCloseListener(activity, new BindLibTask(this, true, item)));
                    }
                    break;
                case DrawerItem.TYPE_ADD_LIB:
                    tvTitle.setText(activity.getStringFormatted(R.string.main_add_library));
                    v.setOnClickListener(new DrawerCloseListener(activity, new MainDelayedTask(this)));
                    break;
                case DrawerItem.TYPE_SCAN:
                    tvTitle.setText(activity.getStringFormatted(R.string.main_scan_qrcode));
                    // Request 6 is handled in onActivityResult by refreshing titles and opening a
                    // returned scan.
                    v.setOnClickListener(new DrawerCloseListener(activity, new StartActTask(activity, QrCodeActNew2.class, 6)));
                    break;
                // Every type not handled above, in practice TYPE_SETTING, opens the settings;
                // request 7 rebuilds the screen after a language change.
                default:
                    tvTitle.setText(activity.getStringFormatted(R.string.main_settings));
                    v.setOnClickListener(new DrawerCloseListener(activity, new StartActTask(activity, SettingAct2b.class, 7)));
                    break;
            }
        }
    }

    public static class ShowShelfTask extends CloseAction {
        public final MainAct2b activity;

        public ShowShelfTask(MainAct2b activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs through DrawerCloseListener, so the shelf is shown as the drawer closes.
            activity.showShelfFrag();
        }
    }

    public static class StartActTask extends CloseAction {
        public final MainAct2b activity;
        public final Class<? extends Activity> target;
        public final int requestCode;

        public StartActTask(MainAct2b activity, Class<? extends Activity> target, int requestCode) {
            this.activity = activity;
            this.target = target;
            this.requestCode = requestCode;
        }

        @Override
        public void run() {
            // The result comes back to onActivityResult under requestCode, with the same slide-in
            // transition as the library picker.
            activity.startActivityForResult(new Intent(activity, target), requestCode);
            activity.overridePendingTransition(R.anim.translate_in_from_right_500, R.anim.steady);
        }
    }

    // ---- title drop-down list --------------------------------------------------------------

    /** One row's content: kind 0 "all libraries", 1 a library, 2 "add library". */
    public static class DrawerLibItem {
        /**
         * kind 0 is "all libraries", 1 a library and 2 "add library". lib is filled in later
         * through set.
         */
        public final int kind;
        @Nullable public LibraryItem lib;

        public DrawerLibItem(int kind) {
            this.kind = kind;
        }

        public void set(@Nullable LibraryItem lib) {
            this.lib = lib;
        }
    }

    /**
     * Each row owns its content item, made with the row's kind.
     */
    public abstract class Row {
        @NonNull public final DrawerLibItem data;

        public Row(int kind) {
            data = new DrawerLibItem(kind);
        }
    }

    public class LibRow extends Row {
        public LibRow(int kind) {
            super(kind);
        }
    }

    public class RowList extends ArrayList<Row> {
    }

    public class LibListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * defaultLib is the title's library when the list was built; setupLibList compares a pick
         * against it to tell whether the library changed.
         */
        public final MainAct2b activity = MainAct2b.this;
        public final TitleHolder title;
        @Nullable public final LibraryItem defaultLib;
        @NonNull public final RowList items;
        @Nullable public final OnLibChangedListener listener;

        public LibListAdapter(@NonNull RowList items, @NonNull TitleHolder title, @Nullable OnLibChangedListener listener) {
            this.items = items;
            this.title = title;
            this.listener = listener;
            this.defaultLib = title.library;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getThemedInflater().inflate(R.layout.v3_ll_title_lib_item, parent, false);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DrawerLibItem row = items.get(position).data;
            View v = holder.itemView;
            TextView tv = v.findViewById(R.id.tvLibName);
            View ivRemove = v.findViewById(R.id.ivRemove);
            ivRemove.setVisibility(View.GONE);
            // The "add library" row shows only its label and no remove button.
            if (row.kind == 2) {
                tv.setText(getStringFormatted(R.string.main_add_library));
            } else {
                tv.setText(row.lib == null ? "" : row.lib.name);
                // The store list holds the history: a library can be dropped from it here.
                if (row.kind == 1 && title.titleType != 1) {
                    ivRemove.setVisibility(View.VISIBLE);
                    // The position is read at bind time and handed to the listener with the
                    // adapter.
                    ivRemove.setOnClickListener(new RemoveLibClickListener(this, holder.getAdapterPosition()));
                }
            }
            v.setOnClickListener(new LibOptionClickListener(this, row));
        }
    }

    // ---- overlays --------------------------------------------------------------------------

    /** "Go to library" overlay rlGotoLib: the history libraries, each opening its store. */
    public static class GotoLibCtl {
        public final MainAct2b activity;

        public GotoLibCtl(@NonNull MainAct2b activity) {
            this.activity = activity;
        }

        public void show() {
            // The rows are rebuilt on each show, so libraries added or removed since the last show
            // appear.
            View root = activity.findViewById(R.id.rlGotoLib);
            root.findViewById(R.id.ivGotoLibClose).setOnClickListener(new GotoLibClickListener(this));
            LinearLayout list = root.findViewById(R.id.llGotoLibList);
            list.removeAllViews();
            LayoutInflater inflater = activity.getThemedInflater();
            for (LibraryItem lib : LibraryList.fromAll(activity.app)) {
                View row = inflater.inflate(R.layout.v3_ll_title_lib_item, list, false);
                ((TextView) row.findViewById(R.id.tvLibName)).setText(lib.name);
                row.findViewById(R.id.ivRemove).setVisibility(View.GONE);
                // Each row opens its own library's store through the listener.
                row.setOnClickListener(new GotoLibAndOpenClickListener(new LibItemHolder(this), lib));
                list.addView(row);
            }
            ViewAnimator.fadeIn(root, -1L);
        }

        public static class LibItemHolder {
            public final GotoLibCtl gotoLibCtl;

            public LibItemHolder(@NonNull GotoLibCtl gotoLibCtl) {
                this.gotoLibCtl = gotoLibCtl;
            }
        }
    }

    /** Pop-up menu of a shelf book: renew, return, share, download again. */
    public static class BookMenuCtl {
        public final MainAct2b activity;
        /**
         * The book and row the open menu acts on, replaced on each popup.
         */
        @Nullable public EpubShelfBook shelfBook;
        @Nullable public View anchorView;
        @Nullable public PopupWindow popup;

        public BookMenuCtl(@NonNull MainAct2b activity) {
            this.activity = activity;
        }

        public static void popupBookMenu(@NonNull BookMenuCtl ctl, @NonNull EpubShelfBook entry, @NonNull View anchor) {
            // Any menu already open is dismissed first, so only one shows at a time.
            ctl.refresh();
            ctl.shelfBook = entry;
            ctl.anchorView = anchor;
            View menu = ctl.activity.getThemedInflater().inflate(R.layout.v3_ll_book_menu, null);
            menu.findViewById(R.id.tvRenew).setOnClickListener(new RenewClickListener(ctl));
            menu.findViewById(R.id.tvReturn).setOnClickListener(new ReturnClickListener(ctl));
            menu.findViewById(R.id.tvShare).setOnClickListener(new ShareClickListener(ctl));
            menu.findViewById(R.id.tvRedownload).setOnClickListener(new RedownloadClickListener(ctl));
            // Created focusable, so the popup takes key input such as back and closes on outside
            // touches.
            ctl.popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ctl.popup.showAsDropDown(anchor);
        }

        /** Closes the menu after an action (or when another page shows). */
        public void refresh() {
            // The reference is dropped after dismissing, so a second call does nothing.
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }
        }
    }

    /** Search over the selected library (store) or the shelf's libraries. */
    public class SearchListener implements SearchController.SearchCallback {
        /**
         * True for a search started from the shelf title, whose library decides where a result
         * opens; false for the store title.
         */
        public final boolean isAllLib;

        public SearchListener(boolean isAllLib) {
            this.isAllLib = isAllLib;
        }

        @Nullable
        @Override
        public View createHeaderView(@NonNull ViewGroup parent, @NonNull LayoutInflater layoutInflater, int viewType) {
            return null;
        }

        @Override
        public void onItemBound(@NonNull View v, @NonNull ListItem item) {
        }

        @Override
        public void onBookClick(@NonNull View v, @NonNull ListItem item) {
            // Nothing happens unless the item is a search book and the title has a library. The
            // view is logged only while a search is open, and the detail page opens only for books
            // with a sort.
            TitleHolder title = isAllLib ? shelfTitleCtl : titleCtl;
            LibraryItem lib = title.library;
            if (!(item instanceof SearchBook) || lib == null) return;
            SearchBook book = (SearchBook) item;
            if (searchCtl != null) searchCtl.logBookView(lib, book);
            if (book.sort != null) {
                BookDtlAct2b.launch(MainAct2b.this, lib, "", book.sort, book.itemsId, false);
            }
        }

        @Override
        public boolean bindTitle(@NonNull TextView titleView, @NonNull ListItem item) {
            // True tells the caller the title was set here, from the search book's display name.
            if (item instanceof SearchBook) {
                titleView.setText(((SearchBook) item).composeDispBookName2());
                return true;
            }
            return false;
        }

        @Override
        public boolean onItemLongClick(@NonNull View v, @NonNull ListItem item) {
            return false;
        }

        @Override
        public boolean onQuery(@NonNull String keyword) {
            return false;
        }

        @Override
        public boolean onBackPressed2() {
            return false;
        }
    }
}
