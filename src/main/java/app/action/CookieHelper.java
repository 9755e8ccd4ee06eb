package app.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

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
import app.ui.TintTouchListener;
import app.util3.AppContext;

/**
 * What the screens do around a library's login: the cookie of its requests, opening its login,
 * the union member chosen for it, the search icon of its pages and the link of one of its books.
 */
public final class CookieHelper {

    /**
     * Authenticates a request to one library: the cookie "2Bum2Tk_[libUid]=[token]" that the
     * login gave.
     */
    public static void setCookie(@NonNull HttpURLConnection conn, @NonNull String libUid, @NonNull String token) {
        conn.setRequestProperty("Cookie", "2Bum2Tk_" + libUid + "=" + token);
    }

    /**
     * Opens the login of the library for a result under requestCode. A library whose only way in
     * is OAuth goes straight to the OAuth page; any other to the login screen. With
     * notPublic, the login screen first tells that the library is not public.
     */
    public static void startLogin(@NonNull Activity act, @NonNull LibraryItem lib, int requestCode, boolean notPublic) {
        final LibraryResult.Library library = LibraryResult.lookupLibrary((AppContext) act.getApplication(), lib.uid, lib.name);
        final AuthMethodList methods = library.auths;
        final Intent intent;
        if (methods.size() == 1 && ((AuthMethodList.AuthMethod) methods.get(0)).isOAuth()) {
            intent = new Intent(act, LoginOAuthAct.class);
            intent.putExtra("customer", library);
            intent.putExtra("auth", (AuthMethodList.AuthMethod) methods.get(0));
        } else {
            intent = new Intent(act, LoginAct2b.class);
            intent.putExtra("simpLib", lib);
        }
        intent.putExtra("isAutoLoginForUnOpenLib", notPublic);
        act.startActivityForResult(intent, requestCode);
        act.overridePendingTransition(R.anim.translate_in_from_bottom_500, R.anim.steady);
    }

    public static void startLogin(@NonNull Activity act, @NonNull LibraryItem lib) {
        startLogin(act, lib, 0, false);
    }

    /**
     * Books of sort "F" are free to read for 24 hours: no login rule and no quota applies.
     */
    public static boolean isFree(@Nullable String sort) {
        return "F".equals(sort);
    }

    /**
     * Whether the library shown in a title covers the library uid: all libraries do, a library
     * covers itself, and a union covers the member library chosen for it.
     */
    public static boolean isSameLibrary(@Nullable LibraryItem titleLib, @Nullable String libUid) {
        if (titleLib == null || libUid == null) {
            return false;
        }
        if (titleLib.isAllLibraries() || titleLib.uid.equals(libUid)) {
            return true;
        }
        final AppContext app = AppContext.instance;
        return app != null && titleLib.isUnion2() && libUid.equals(titleLib.getStoredLibUid(app));
    }

    /**
     * Makes the search icon (ivSearch) under root open the book search of the library.
     */
    public static void processSearchView(@NonNull Activity act, @NonNull View root, @NonNull LibraryItem lib) {
        final View ivSearch = root.findViewById(R.id.ivSearch);
        if (ivSearch == null) {
            return;
        }
        ivSearch.setOnClickListener(new OpenSearchListener(act, lib));
        if (ivSearch instanceof ImageView) {
            ivSearch.setOnTouchListener(new TintTouchListener(AppContext.tintColor));
        }
    }

    public static void processSearchView(@NonNull Activity act, @NonNull LibraryItem lib) {
        processSearchView(act, act.getWindow().getDecorView(), lib);
    }

    /**
     * Asks whether to choose another member library for the union; yes runs the listener.
     */
    public static void openLoginDialog(@NonNull Activity act, @NonNull LibraryItem lib,
                                       @NonNull DialogInterface.OnClickListener listener) {
        ContextUtils.showConfirm(act, act.getString(R.string.change_union_library, lib.name), listener, null);
    }

    /**
     * Forgets the member library chosen for the union, so that the next use asks again.
     */
    public static void removeLibrary(@NonNull Activity act, @NonNull SharedPreferences prefs, @NonNull LibraryItem lib) {
        prefs.edit().remove(App.unionLoginKey(lib.uid)).commit();
    }

    /**
     * The link that shares one book of a library: the book page of the web site, which the app
     * opens too.
     */
    @NonNull
    public static String buildCookie(@NonNull String libUid, int itemId) {
        final AppContext app = AppContext.instance;
        final String base = (app != null) ? app.getBaseUrl() : "";
        return base + "detail?u_id=" + libUid + "&Items_ID=" + itemId;
    }

    private CookieHelper() {
    }
}
