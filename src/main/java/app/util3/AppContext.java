package app.util3;

import app.readstat.ReadStatPoster;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.text.Transliterator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.xml.parsers.DocumentBuilderFactory;

import app.model.account.AccountInfo;
import app.model3.Book;
import app.util.DateUtil;

/**
 * The Application base class: the app's preferences, the store of logged-in accounts, the
 * reader settings, folders, display values and shared caches. The concrete application (App)
 * supplies the configuration values.
 */
public abstract class AppContext extends Application {

    // ---- edition, results, tags

    /** The library edition ("2B"); the only edition this app is. */
    public static final int APP_TYPE_2B = 101;
    /** The reading edition. */
    public static final int APP_TYPE_READING = 102;

    /** Result code of a request that succeeded. */
    public static final int OK = 0;
    /** A request started without delay. */
    public static final long NO_DELAY = 0L;

    @NonNull public static String logTag = "AppContext";
    @Nullable public static String userAccount;
    @Nullable public static String currentUnit;
    @Nullable public static String sharedText;
    @Nullable public static String debugChapter;
    @Nullable public static String clientVersion;

    // ---- singleton

    @Nullable
    public static AppContext instance;

    /** The device locale, read once when the app language is "default". */
    @Nullable
    public Locale defaultLocale;

    /** Posts the saved reading statistics; made on first use (App.onCreate, ReadStat). */
    @Nullable
    public ReadStatPoster readStatPoster;

    @NonNull
    public final Gson gson = new Gson();

    // ---- display

    public static float density = 1f;
    public static int screenWidth;
    public static int screenHeight;
    /** Cover width in pixels read from resources once; 0 until then. */
    public static int coverWidthPx;
    /** Reader brightness 0..1 chosen by the user; null follows the system. */
    @Nullable
    public static Float screenBrightness;

    /** Colour laid over a control while it is pressed. */
    @ColorInt
    public static final int tintColor = 0x77DDDDDD;

    // ---- executors, caches, dates

    @NonNull
    public static final Executor defaultExecutor = AsyncTask.THREAD_POOL_EXECUTOR;

    /** Chapter contents read by the EPUB reader, with their simplified-Chinese version. */
    @NonNull
    public static final List<CacheEntry> contentCache = Collections.synchronizedList(new ArrayList<>());

    @NonNull
    public static final Map<String, Bitmap> imageCache = Collections.synchronizedMap(new HashMap<>());

    @NonNull
    public static final DateUtil.DateFormatSet dateFormatter = new DateUtil.DateFormatSet();

    public static class CacheEntry {
        @NonNull public final String key;
        @Nullable public final String content;
        @Nullable public final String altContent;

        public CacheEntry(@NonNull String key, @Nullable String content, @Nullable String altContent) {
            this.key = key;
            this.content = content;
            this.altContent = altContent;
        }
    }

    // ---- folders

    @Nullable
    public static File baseDir;
    @NonNull
    public static String appFolder = "BooksLib";

    // ---- accounts

    @Nullable
    private List<AccountInfo> accounts;

    private static final String KEY_ACCOUNTS = "accountInfoList";

    // ================================================================ lifecycle

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        baseDir = getExternalFilesDir(null);
        if (baseDir == null) {
            baseDir = getFilesDir();
        }

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /** AdapterHost registers its screen on creation; nothing in the app reads it back. */
    public static void registerActivity(@NonNull Activity activity) {
    }

    /**
     * Reads the size of the activity's window, which changes with rotation and multi-window.
     */
    public static void refreshDisplay(@NonNull Activity activity) {
        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    // ================================================================ configuration (App)

    public abstract boolean isCrashlyticsEnabled();

    @NonNull
    public abstract String getRecentlyReadKey(@NonNull AccountInfo acct);

    @NonNull
    public abstract String getUuid();

    /** 1 = analytics on, 3 = analytics skipped. */
    public abstract int getAnalyticsMode();

    /** The PDF reader activity. */
    @NonNull
    public abstract Class<? extends Activity> getReaderClass();

    @ColorInt
    public abstract int getPrimaryColor();

    @NonNull
    public abstract String getPreferenceName();

    @NonNull
    public abstract String getDomain();

    @NonNull
    public abstract String getContactEmail();

    @NonNull
    public abstract String getLicenseKey();

    public abstract int getVersionCode();

    @Nullable
    public abstract String getBuildType();

    @NonNull
    public abstract String getBaseUrl();

    @Nullable
    public abstract String getEnvironment();

    public abstract int getPageSize();

    public int getAppType() {
        return APP_TYPE_2B;
    }

    /**
     * Page size of list requests; the app's value once it has started.
     */
    public static int getDefaultPageMax() {
        final AppContext app = instance;
        return (app != null) ? app.getPageSize() : 32;
    }

    // ================================================================ analytics

    /** Analytics are skipped in analytics mode 3. */
    public boolean isAnalyticsSuppressed() {
        return getAnalyticsMode() == 3;
    }

    public boolean isAnalyticsEnabled() {
        return !isAnalyticsSuppressed();
    }

    // ================================================================ preferences

    @NonNull
    public SharedPreferences getPrefs() {
        return getSharedPreferences(getPreferenceName(), MODE_PRIVATE);
    }

    public void saveString(@NonNull String key, @Nullable String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public void removePref(@NonNull String key) {
        getPrefs().edit().remove(key).commit();
    }

    /** Stores the object as JSON text. */
    public void putJson(@NonNull String key, @Nullable Object value) {
        saveString(key, gson.toJson(value));
    }

    /**
     * Reads the JSON text stored under key + suffix as the given type; null when absent or not
     * readable.
     */
    @Nullable
    public Object loadJson(@NonNull Type type, @NonNull String key, @NonNull String suffix) {
        final String json = getPrefs().getString(key + suffix, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            Log.e("Dev-E", "loadJson(): e = " + e);
            return null;
        }
    }

    /**
     * Key of the EPUB layout and page counts stored for one book of one account, e.g.
     * "epubPages_b_B1_u2_42".
     */
    @NonNull
    public static String composePrefKey(@NonNull AccountInfo account, @NonNull Book book) {
        return "epubPages_" + book.getSort().toLowerCase() + "_" + account.getKey(APP_TYPE_2B) + "_" + book.getItemId();
    }

    // ================================================================ accounts

    /**
     * An empty account of the library: not logged in. Stored with setAccountInfo it logs the
     * library out.
     */
    @NonNull
    public static AccountInfo fromBusinessId(@NonNull String libUid) {
        final AccountInfo ai = new AccountInfo(false);
        ai.businessId = libUid;
        return ai;
    }

    /** The stored accounts, one per library, read from prefs once. */
    @NonNull
    public synchronized List<AccountInfo> getAccountList() {
        if (accounts == null) {
            accounts = new ArrayList<>();
            final String text = getPrefs().getString(KEY_ACCOUNTS, null);
            if (text != null) {
                try {
                    final JSONArray array = new JSONArray(text);
                    for (int ii = 0; ii < array.length(); ii++) {
                        accounts.add(new AccountInfo(array.getString(ii)));
                    }
                } catch (JSONException e) {
                    Log.e("Dev-E", "getAccountList(): e = " + e);
                }
            }
        }
        return accounts;
    }

    /**
     * The account stored for the library; an empty (logged-out) one when none is stored.
     */
    @NonNull
    public synchronized AccountInfo getAccount(@NonNull String libUid) {
        for (AccountInfo ai : getAccountList()) {
            if (ai.businessId.equals(libUid)) {
                return ai;
            }
        }
        return fromBusinessId(libUid);
    }

    /** Replaces the library's account in the list; saveAccounts stores the list. */
    public synchronized void addAccount(@NonNull AccountInfo account) {
        final List<AccountInfo> list = getAccountList();
        for (int ii = 0; ii < list.size(); ii++) {
            if (list.get(ii).businessId.equals(account.businessId)) {
                list.set(ii, account);
                return;
            }
        }
        list.add(account);
    }

    public synchronized void saveAccounts() {
        final JSONArray array = new JSONArray();
        for (AccountInfo ai : getAccountList()) {
            array.put(ai.toString());
        }
        saveString(KEY_ACCOUNTS, array.toString());
    }

    public void setAccountInfo(@NonNull AccountInfo account) {
        addAccount(account);
        saveAccounts();
    }

    /** The account read from a login result; null when the text is not one. */
    @Nullable
    public AccountInfo createAccountInfo(@NonNull String result) {
        try {
            return new AccountInfo(result);
        } catch (JSONException e) {
            Log.e("Dev-E", "createAccountInfo(): e = " + e);
            return null;
        }
    }

    public void logout(@NonNull String libUid) {
        setAccountInfo(fromBusinessId(libUid));
    }

    /** A logged-in account has its email filled in by the login. */
    public boolean isLoggedIn(@NonNull String libUid) {
        return getAccount(libUid).hasEmail();
    }

    /** True when any library is logged in. */
    public synchronized boolean isLoggedIn() {
        for (AccountInfo ai : getAccountList()) {
            if (ai.hasEmail()) {
                return true;
            }
        }
        return false;
    }

    // ================================================================ locale

    /** The app language chosen in settings: "default", "zh_TW", "zh_CN" or "en". */
    @NonNull
    public String getLanguage() {
        return getPrefs().getString("appLocale", "default");
    }

    /** Chinese variant of EPUB text: LocaleTags.simplifiedChineseTag or traditionalChineseTag. */
    @NonNull
    public String getLocaleTag() {
        return getPrefs().getString("EpubLang", LocaleTags.traditionalChineseTag);
    }

    // ================================================================ reader settings

    public int getEpubTextSize() {
        return getPrefs().getInt("EpubSettingTextSize", 16);
    }

    /** 0 narrow, 1 normal, 2 wide. */
    public int getEpubPadding() {
        return getPrefs().getInt("EpubPadding", 1);
    }

    public boolean isDayMode() {
        return getPrefs().getBoolean("EpubModeIsDay", true);
    }

    /** Pages turned sideways (paginated in columns) rather than scrolled down. */
    public boolean isEpubScrollHorizontal() {
        return getPrefs().getBoolean("EpubPageIsHorizon", true);
    }

    /** The PDF reading direction chosen for a book; defaultValue until one is chosen. */
    public boolean isLeftToRight(@NonNull String direction, boolean defaultValue) {
        return getPrefs().getBoolean("pdfDirL2R_" + direction, defaultValue);
    }

    // ================================================================ network and sync

    public boolean getNetwork() {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        final NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Sync runs when the network is up and the user's library is logged in. */
    public boolean canSync(boolean network, @NonNull AccountInfo user) {
        return network && isLoggedIn(user.businessId);
    }

    public void openUrl(@NonNull String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** The XML text as a DOM document; null when it does not parse. */
    @Nullable
    public Document parse(@NonNull String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Log.e("Dev-E", "parse(): e = " + e);
            return null;
        }
    }

    /**
     * Loads the cover at the URL into the view, reading it off the main thread.
     */
    public void loadBookCover(@NonNull final Activity host, @NonNull final ImageView view, @Nullable final String url) {
        if (url == null) {
            return;
        }
        defaultExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.e("Dev-E", "loadBookCover(): e = " + e);
                }
            }
        });
    }

    // ================================================================ folders

    @NonNull
    private static String appRoot() {
        return ((baseDir != null) ? baseDir.getAbsolutePath() : "") + File.separator + appFolder;
    }

    /**
     * The folder of one account's books: [base]/[app]/[library]/[app]/[account] in the library
     * edition, [base]/[app]/Reading/[app]/[account] in the reading edition.
     */
    @NonNull
    public static String getAccountFolderPath(int appType, @NonNull AccountInfo account) {
        final String owner = (appType == APP_TYPE_READING) ? "Reading" : account.businessId;
        return appRoot() + File.separator + owner + File.separator + appFolder + File.separator + account.account;
    }

    @NonNull
    public static String getPreviewFolderPath() {
        return appRoot() + File.separator + "preview";
    }

    @NonNull
    public static String getTempFolderPath() {
        return appRoot() + File.separator + "temp";
    }

    @NonNull
    public static String getBookDir() {
        return appRoot() + File.separator + "books";
    }

    /** A named folder under the app's folder, created when missing; null when it can't be. */
    @Nullable
    public static String getDirPath(@NonNull String name) {
        final File dir = new File(appRoot(), name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    // ================================================================ text

    @Nullable
    private static Transliterator toSimplified;

    /**
     * The text in simplified Chinese, kept in the content cache beside the original text of a
     * chapter.
     */
    @Nullable
    public static synchronized String toSimplifiedChinese(@Nullable String text) {
        if (text == null) {
            return null;
        }
        if (toSimplified == null) {
            toSimplified = Transliterator.getInstance("Traditional-Simplified");
        }
        return toSimplified.transliterate(text);
    }

    /** A TOC title on one line: runs of white space become one space. */
    @NonNull
    public static String toDisplayText(@Nullable String title) {
        return (title == null) ? "" : title.replaceAll("\\s+", " ").trim();
    }
}
