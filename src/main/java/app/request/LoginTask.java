/*
 * Logs a user in to a library and hands the caller both the parsed token data and the session
 * cookies from the reply. startLogin builds the URL from uid and authId and posts account,
 * password and uuid. onConnected reads the Set-Cookie headers and stores each cookie carrying the
 * prefixed name, without the prefix, in the cookies holder. onPostExecute then parses the body as
 * AuthTokenData and reports success only when the token is valid and at least one such cookie was
 * stored.
 */
package app.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import app.common.ContextUtils;
import app.common.ErrorLogger;
import app.http.HeaderTask.HeaderRequest;
import app.http.TaskResult;
import app.library2.AuthTokenData;
import app.model2.CacheHolder;
import app.model2.StringPair;
import network.HttpPostTask;
import base.BaseActivity;

public class LoginTask extends HttpPostTask<BaseActivity<?>> {
    /**
     * Shared between onConnected, which fills it, and onPostExecute, which passes it to onSuccess;
     * each task owns its own holder.
     */
    @NonNull
    public final CacheHolder cookies = new CacheHolder();

    @Nullable
    public final LoginTask.LoginListener listener;
    public interface LoginListener {
        void onError(int code, @NonNull String message);
        void onSuccess(@NonNull AuthTokenData result, @NonNull CacheHolder cookies);
    }

    public static void startLogin(@Nullable final BaseActivity<?> context,
                                  @NonNull final String uid,
                                  final int authId,
                                  @NonNull final String account,
                                  @NonNull final String password,
                                  @NonNull final String uuid,
                                  @Nullable final LoginListener listener) {
        String url = "https://api.library.example/libService/user/login/[uid]/[authId]";
        url = url.replace("[uid]", uid);
        url = url.replace("[authId]", String.valueOf(authId));
        // The account and password are URL-encoded; uuid is inserted as given.
        String encPwd = ContextUtils.urlEncode(password);
        String postData = "account=[account]&pw=[pw]&uuid=[uuid]&t=[loginMinute]";
        postData = postData.replace("[account]", ContextUtils.urlEncode(account));
        postData = postData.replace("[pw]", encPwd);
        postData = postData.replace("[uuid]", uuid);

        // The t field is removed whole, so the body sent holds just account, pw and uuid.
        postData = postData.replace("&t=[loginMinute]", "");

        new LoginTask(context, listener).execute(new HeaderRequest(url, postData));
    }

    public LoginTask(@Nullable BaseActivity<?> context, @Nullable LoginListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onConnected(@NonNull HttpURLConnection connection) {
        // collect cookies
        CookieManager cookieManager = new CookieManager();
        Map<String, List<String>> headers = connection.getHeaderFields();
        List<String> cookiesHeader = headers.get("Set-Cookie");

        if (cookiesHeader != null) {
            // Inside this loop the name cookies means one header string, not the field.
            // HttpCookie.parse can yield several cookies from one header.
            for (String cookies : cookiesHeader) {
                for (HttpCookie cookie : HttpCookie.parse(cookies)) {
                    cookieManager.getCookieStore().add(null, cookie);
                }
            }

            List<HttpCookie> allCookies = cookieManager.getCookieStore().getCookies();

            if (allCookies != null) {
                for (final HttpCookie cookie : allCookies) {
                    // A failure on one cookie is logged and the loop moves on to the rest.
                    try {
                        if (cookie.getName().startsWith("2Bum2Tk_")) {
                            // strip the "2Bum2Tk_" prefix
                            String name = cookie.getName().substring(8);
                            cookies.defaults.add(new StringPair(name, cookie.getValue()));
                        }
                    } catch (Exception e) {
                        ErrorLogger.logWithException("AsyncHttpPostLogin.prtAfterConnected(): e = ", e, "Alex-A");
                    }
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPostExecute(TaskResult result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result.code != 0) {
            // login failed
            if (listener != null) {
                listener.onError(-1, result.getMessage());
            }
            return;
        }

        BaseActivity<?> context = contextRef.get();
        if (context == null) {
            return;
        }

        AuthTokenData logData = new AuthTokenData();
        if (!logData.fromJsonCont2(result.body)) {
            if (listener != null) {
                listener.onError(logData.status, logData.message);
            }
            return;
        }

        // A token that parses but is not valid is reported to the listener as an error.
        if (!logData.isSuccess()) {
            if (listener != null) {
                listener.onError(logData.status, logData.message);
            }
            return;
        }

        // A valid token with no prefixed cookie is still reported as an error with code -1.
        if (cookies.defaults.size() > 0) {
            if (listener != null) {
                listener.onSuccess(logData, cookies);
            }
        } else {
            if (listener != null) {
                listener.onError(-1, "AsyncHttpPostLogin.onPostExecute(): Can't find cookie.");
            }
        }
    }
}
