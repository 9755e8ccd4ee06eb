/*
 * Application object for the library book app: it supplies fixed settings to AppContext through
 * overrides and keeps small pieces of per-device state in shared preferences. The history library
 * list is stored under "historyLibList" as a List.toString() string. getHistoryLibList parses it
 * back, and registerHistoryLib2 and removeHistoryLib rewrite it, so every writer must keep that
 * format. The favourites controller is held in helper, which getHelper creates lazily and
 * initHelper rebuilds. onCreate resets accounts not marked remember and sends pending reading
 * records on each start.
 */
package com.galmebex.dp.books.lib.android.app;

import android.provider.Settings;
import android.util.Log;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.account.AccountInfo;
import app.common.ErrorLogger;
import app.util3.AppContext;
import app.books.ui2.FavDataController;
import app.library.LibraryList;
import app.library2.LibraryResult;
import app.readstat.ReadStatPoster;
import app.analytics.AnalyticsTracker;
import app.ui2.DialogUtils;
import app.media.view.AbsPdfActivity;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.reader.pdf.PdfAct2b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class App
    extends AppContext
{
    public static final int DEFAULT_INDEX = 0;

    /**
     * Preference key for a library's new-book API result, built from a fixed prefix and the
     * library uid; the two methods below build their keys the same way.
     */
    @NonNull
    public static String libNewBookDataKey(@NonNull String libUid) {
        return DialogUtils.joinWithUnderscore("apiResultLibNewBookData", libUid);
    }

    @NonNull
    public static String themeProdDataKey(@NonNull String themeId) {
        return DialogUtils.joinWithUnderscore("apiResultThemeProdData", themeId);
    }

    @NonNull
    public static String unionLoginKey(@NonNull String libUid) {
        return DialogUtils.joinWithUnderscore("unionLoginLib", libUid);
    }

    @Override
    public boolean isCrashlyticsEnabled() {
        return getResources().getBoolean(R.bool.crashlytics_collection_enabled);
    }

    /**
     * Cached favourites controller; it is null until getHelper or initHelper sets it, and
     * initHelper swaps in a new instance.
     */
    @Nullable
    public FavDataController helper;

    @NonNull
    public FavDataController getHelper() {
        if (helper == null)
            helper = new FavDataController(this);

        return helper;
    }

    @NonNull
    @Override
    public String getRecentlyReadKey(@NonNull final AccountInfo acct) {
        // The key combines business id and account, so each login keeps its own recently read
        // list.
        return DialogUtils.joinWithUnderscore("recentlyReadBookList_2B", acct.businessId, acct.account);
    }

    public List<String> getHistoryLibList() {
        final String text = getPrefs().getString("historyLibList", null);
        List<String> newList = new ArrayList<>();
        // text 是 List.toString() 的格式，例如 [a, b, c]；null 表示 key 還不存在
        if (text != null) {
            // Strip the brackets and the ", " separator. For example "[a, b, c]" becomes "a,b,c"
            // and splits to a, b, c, while "[]" becomes empty and yields an empty list.
            String text2 = text.replace("[", "");
            String text3 = text2.replace("]", "");
            String text4 = text3.replace(", ", ",");
            if (! text4.isEmpty()) {
                // limit -1：保留結尾的空字串
                String str[] = text4.split(",", -1);
                newList.addAll(Arrays.asList(str));
                // 若 newList.toString() != text，表示很可能有問題
                if (! newList.toString().equals(text)) {
                    Log.e("Dev-E", "List_from(): toString() != text");
                    Log.e("Dev-E", "List_from(): text = " + text);
                    Log.e("Dev-E", "List_from(): this = " + newList);
                }
            }
        }

        return newList;
    }

    /**
     * Soft cap on history entries; registerHistoryLib2 can leave more than this when every entry
     * after the first is accessible.
     */
    private static final int MAX_HISTORY_LIB_COUNT = 10;

    /**
     * Returns 0 when no time has been stored for this id.
     */
    public long getAnnLastViewedTime(@NonNull final String iid) {
        final String theKey = DialogUtils.joinWithUnderscore("annLastViewedTimeStamp", iid);

        return getPrefs().getLong(theKey, 0);
    }

    /**
     * Moves libUid so it follows callerId, removing any earlier copy first so it appears once.
     * Example: [A, B, C] with libUid X and callerId B gives [A, B, X, C]; with callerId null or
     * not found it gives [X, A, B, C].
     */
    public void registerHistoryLib2(@NonNull final String libUid, @Nullable final String callerId) {
        final List<String> list = getHistoryLibList();
        list.remove(libUid);

        // 插在 callerId 之後；找不到 callerId 就放在最前面
        int insertIndex = 0;
        if (callerId != null) for (int jj = 0; jj < list.size(); jj ++) {
            if (callerId.equals(list.get(jj))) {
                insertIndex = jj + 1;
                break;
            }
        }

        try {
            list.add(insertIndex, libUid);
        }
        catch (Exception ex) {
            ErrorLogger.logWithException("registerHistoryLib(): e = ", ex, "Dev-E");
        }

        // 超過上限時，從尾端移除一筆非使用中的館（第 0 筆保留）
        while (list.size() > MAX_HISTORY_LIB_COUNT) {
            boolean ok = false;
            // Scans from the end down to index 1, so the first entry is kept, and removes the
            // first entry that is not accessible; if none is found the loop stops and the list
            // stays above the cap.
            for (int jj = list.size() - 1; jj > 0; jj --) {
                if (! isLibAccessible(list.get(jj))) {
                    list.remove(jj);
                    ok = true;
                    break;
                }
            }

            if (! ok)
                break;
        }

        saveString("historyLibList", list.toString());
    }

    @NonNull
    @Override
    public String getUuid() {
        // The id is generated once and kept under this preference key, so later calls return the
        // same value until the preference is cleared.
        final String theKey = "DEVICE_ID";
        String deviceId = getPrefs().getString(theKey, null);
        if (deviceId == null || deviceId.isEmpty()) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID uuid;
            if (androidId != null && ! androidId.isEmpty()) {
                // With an ANDROID_ID, its String hashCode fills the high bits and 0 the low bits,
                // so the same ANDROID_ID always gives the same id.
                uuid = new UUID(androidId.hashCode(), 0);
            } else {
                // Without one, a random long seeded from the current time fills the high bits,
                // with Long.MAX_VALUE as the low bits.
                final Random rand = new Random();
                Date rightNow = new Date();
                rand.setSeed(rightNow.getTime());
                final long randVal = rand.nextLong();
                uuid = new UUID(randVal, Long.MAX_VALUE);
            }

            deviceId = uuid.toString();
            saveString(theKey, deviceId);
        }

        // The prefix is added on each return and is not part of the stored value.
        return "Lib_" + deviceId;
    }

    /**
     * The library can be used now: it is logged in, or, for a union, the member library chosen
     * for it is.
     */
    public boolean isLibAccessible(@NonNull final String libUid) {
        return LibraryResult.accountOf(this, libUid).isLoggedIn(this);
    }

    /**
     * List.remove drops only the first matching entry; if libUid is absent the list is saved
     * unchanged.
     */
    public void removeHistoryLib(@NonNull final String libUid) {
        final List<String> list = getHistoryLibList();
        list.remove(libUid);
        saveString("historyLibList", list.toString());
    }

    /**
     * Replaces helper with a fresh controller, empties its favourite and temporary lists, then
     * starts downloading for the logged-in libraries.
     */
    public void initHelper() {
        final FavDataController helper = new FavDataController(this);
        this.helper = helper;
        helper.status = 1;
        FavDataController.SyncJsonFavList.clearSync(helper.favList);
        FavDataController.SyncJsonFavList.clearSync(helper.tmpFavList);
        helper.downloadNext(LibraryList.fromLoggedIn(helper.app));
    }

    @Override
    public int getAnalyticsMode() {
        return
            getResources().getBoolean(R.bool.skip_fa)
                ? 3
                : 1;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AnalyticsTracker.disabled = getResources().getBoolean(R.bool.test_ga);
        final List<AccountInfo> accounts = getAccountList();
        // Each account not marked remember is replaced by one built from only its business id.
        for (final AccountInfo one : accounts) {
            if (! one.remember) {
                setAccountInfo(AppContext.fromBusinessId(one.businessId));
            }
        }

        // The poster is created once and reused; pending reading records are sent on every
        // application start.
        if (readStatPoster == null) {
            readStatPoster = new ReadStatPoster(this);
        }
        readStatPoster.postPendingRecords();
    }

    @NonNull
    @Override
    public Class<? extends AbsPdfActivity> getReaderClass() {
        return PdfAct2b.class;
    }

    @Override
    @ColorInt
    public int getPrimaryColor() {
        return 0x77BBFFBB;
    }

    @NonNull
    @Override
    public String getPreferenceName() {
        return "UdnBook_USER_PREFERENCE";
    }

    @NonNull
    @Override
    public String getDomain() {
        return "books.example";
    }

    @NonNull
    @Override
    public String getContactEmail() {
        return "contact@books.example";
    }

    @NonNull
    @Override
    public String getLicenseKey() {
        return "YOUR_LICENSE_KEY";
    }

    @Override
    public int getVersionCode() {
        return 101;
    }

    @Nullable
    @Override
    public String getBuildType() {
        return "release";
    }

    @NonNull
    @Override
    public String getBaseUrl() {
        return "https://books.example/";
    }

    @Nullable
    @Override
    public String getEnvironment() {
        return "production";
    }

    @Override
    public int getPageSize() {
        return 32;
    }
}
