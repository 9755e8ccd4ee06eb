package app.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.login.LoginAct2b;
import com.galmebex.dp.books.lib.android.login.LoginOAuthAct;

import java.net.HttpURLConnection;

import app.common.ContextUtils;
import app.library.LibraryItem;
import app.library2.AuthMethodList;
import app.library2.LibraryResult;
import app.ui.ViewTintHelper;
import app.util3.AppContext;
import base.BaseActivity;

/**
 * The library login cookie of web requests, the login screens, and the library bound to a
 * screen's search icon.
 */
public final class CookieHelper {
    /**
     * The login token of one library travels as the cookie "2Bum2Tk_[libUid]".
     */
    public static void setCookie(@NonNull HttpURLConnection conn, @NonNull String libUid, @NonNull String token) {
        conn.setRequestProperty("Cookie", "2Bum2Tk_" + libUid + "=" + token);
    }

    /**
     * Sort "F" is the 24-hour free preview, which needs no login.
     */
    public static boolean isFree(@Nullable String sort) {
        return "F".equals(sort);
    }

    public static void startLogin(@NonNull BaseActivity<?> act, @NonNull LibraryItem lib) {
        startLogin(act, lib, 0, false);
    }

    /**
     * Opens the login of a library for result (extra "simpLib" on return). A library whose only
     * login method is OAuth goes straight to the OAuth page; any other to the login screen.
     * isAutoLoginForUnOpenLib makes the screen tell that the library is not public.
     */
    public static void startLogin(@NonNull BaseActivity<?> act, @NonNull LibraryItem lib, int reqCode,
                                  boolean isAutoLoginForUnOpenLib) {
        final LibraryResult.Library library = LibraryResult.lookupLibrary(act.app, lib.uid, lib.name);
        final Intent intent;
        if (library.auths.size() == 1 && ((AuthMethodList.AuthMethod) library.auths.get(0)).isOAuth()) {
            intent = new Intent(act, LoginOAuthAct.class);
            intent.putExtra("customer", library);
            intent.putExtra("auth", (AuthMethodList.AuthMethod) library.auths.get(0));
        } else {
            intent = new Intent(act, LoginAct2b.class);
            intent.putExtra("simpLib", lib);
        }
        intent.putExtra("isAutoLoginForUnOpenLib", isAutoLoginForUnOpenLib);
        act.startActivityForResult(intent, reqCode);
        act.overridePendingTransition(R.anim.translate_in_from_bottom_500, R.anim.steady);
    }

    /**
     * Whether a list for titleLib covers the library uid: the all-libraries item covers every
     * one, a union library the member the user logged in to.
     */
    public static boolean isSameLibrary(@NonNull LibraryItem titleLib, @Nullable String uid) {
        if (uid == null) return false;
        if (titleLib.isAllLibraries() || uid.equals(titleLib.uid)) return true;
        return uid.equals(titleLib.getStoredLibUid(AppContext.instance));
    }

    /**
     * The search icon (R.id.ivSearch) of the screen opens the book search of lib.
     */
    public static void processSearchView(@NonNull Activity act, @NonNull LibraryItem lib) {
        processSearchView(act, act.getWindow().getDecorView(), lib);
    }

    /**
     * The search icon under root, for a screen part such as a fragment's view.
     */
    public static void processSearchView(@NonNull Activity act, @NonNull View root, @NonNull LibraryItem lib) {
        final View ivSearch = root.findViewById(R.id.ivSearch);
        if (ivSearch != null) {
            ivSearch.setOnClickListener(new OpenSearchListener(act, lib));
            ViewTintHelper.applyTintOnTouch(AppContext.tintColor, ivSearch);
        }
    }

    /**
     * Asks whether to log in to another member of the union library lib; yes goes to listener.
     */
    public static void openLoginDialog(@NonNull Activity act, @NonNull LibraryItem lib,
                                       @NonNull DialogInterface.OnClickListener listener) {
        ContextUtils.showConfirm(act, act.getString(R.string.change_login_library, lib.name), listener, null);
    }

    /**
     * Forgets the member library chosen for the union library lib.
     */
    public static void removeLibrary(@NonNull Activity act, @NonNull SharedPreferences prefs, @NonNull LibraryItem lib) {
        prefs.edit().remove(App.unionLoginKey(lib.uid)).apply();
    }

    /**
     * The link that shares one book of a library: its book page on the web site, with the
     * library and item ids that the app's own link handling reads.
     */
    @NonNull
    public static String buildBookLink(@NonNull String libUid, int itemId) {
        final AppContext app = AppContext.instance;
        final String base = (app != null) ? app.getBaseUrl() : "";
        return base + "detail?u_id=" + libUid + "&Items_ID=" + itemId;
    }
}
