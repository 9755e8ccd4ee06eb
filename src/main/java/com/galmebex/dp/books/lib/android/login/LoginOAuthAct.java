/*
 * Runs a library's OAuth login inside a WebView and turns the resulting session cookies into the
 * app's AccountInfo. launch starts the activity with the library and auth method as extras.
 * onCreate configures the WebView, clears all cookies and loads the URL from buildLoginUrl.
 * OAuthWebClient watches navigations: a success-page path makes handleCookieLogin read that host's
 * cookies, store the account and finish through goBack, while a library-error path clears cookies
 * and restarts the login. successUrl is shared between the navigation hook and onPageFinished so
 * that a success URL already handled is not processed twice.
 */
package com.galmebex.dp.books.lib.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.account.AccountInfo;
import app.model3.ViewProvider;
import base.BaseActivity;
import app.common.ContextUtils;
import app.common.ErrorLogger;
import app.library2.AuthMethodList.AuthMethod;
import app.library2.LibraryResult.Library;
import app.login.LogHelper;
import app.util4.StringHelper;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.util.List;

public class LoginOAuthAct extends BaseActivity<App> implements ViewProvider {
	/**
	 * Result code that goBack hands to finishWithResult. The caller receives RESULT_CANCELED both
	 * when the user leaves and after handleCookieLogin completes a login.
	 */
	private static final int defaultCode = Activity.RESULT_CANCELED;

	public AuthMethod auth;
	public Library customer;
	/**
	 * Set by shouldHandleUrl when a success URL completed the login at navigation time.
	 * onPageFinished compares against it to skip that exact URL.
	 */
	@Nullable
	public String successUrl;


	/**
	 * Starts the login screen for the given library and method with the not-public notice turned
	 * off, sliding it in from the bottom.
	 */
	public static void launch(@NonNull final Activity compActivity, @NonNull final Library customer, @NonNull final AuthMethod auth) {
		final Intent nextIntent = new Intent(compActivity, LoginOAuthAct.class);
		nextIntent.putExtra("customer", customer);
		nextIntent.putExtra("auth", auth);
		nextIntent.putExtra("isAutoLoginForUnOpenLib", false);
		compActivity.startActivity(nextIntent);
		compActivity.overridePendingTransition(R.anim.translate_in_from_bottom_500, R.anim.steady);
	}


	/**
	 * Reads the WebView cookies for cookieUrl (scheme plus host). When DisplayID, OAuthID and the
	 * token cookie are all present, it saves them as the app's AccountInfo and closes the
	 * activity. It returns true only in that case; a missing cookie string, a parse exception or
	 * any missing field gives false.
	 */
	public static boolean handleCookieLogin(@NonNull final LoginOAuthAct owner, @NonNull final String cookieUrl) {
		LoginCookies retVal = null;
		final CookieManager cookieMgr = CookieManager.getInstance();
		final String cookieStr = cookieMgr.getCookie(cookieUrl);
		if (null != cookieStr) {
			retVal = new LoginCookies();
			// CookieManager returns all cookies as one "name=value; name=value" string, so each
			// piece is trimmed and parsed on its own.
			final String[] cookieArr = cookieStr.split(";");
			for (String cookie : cookieArr) {
				try {
					final List<HttpCookie> httpCookieList = HttpCookie.parse(cookie.trim());
					for (HttpCookie httpCookie : httpCookieList) {
						switch (httpCookie.getName()) {
							case "DisplayID": {
								String displayId2 = httpCookie.getValue();
								try {
									// The display ID arrives URL-encoded; for example "a%20b"
									// becomes "a b".
									displayId2 = URLDecoder.decode(displayId2, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									// Keep the raw value when it cannot be decoded.
								}
								retVal.displayId = displayId2;
							}
							break;
							case "OAuthID": {
								retVal.oauthId = httpCookie.getValue();
							}
							break;
							case "2Bum2Tk": {
								retVal.token = httpCookie.getValue();
							}
							break;
						}
					}
				} catch (Exception e) {
					// One unparsable cookie discards everything collected so far and stops the
					// loop, so a partial set is not stored.
					ErrorLogger.logWithException("prvGetCookie(): e = ", e, "Mira-E");
					retVal = null;
					break;
				}
			}
		}
		if (null == retVal) {
			LogHelper.logError("Mira-E", "prvOnSuccess(): retVal == null", "prvOnSuccess(): cookieUrl = ", cookieUrl, "Mira-E");
			return false;
		} else {
			// The keyboard is hidden as soon as a cookie string was parsed, even if fields turn
			// out to be missing below.
			final InputMethodManager inpMthMgr = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (null != inpMthMgr) {
				final View decView = owner.getWindow().getDecorView();
				final View rootView = decView.getRootView();
				inpMthMgr.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				Log.w("Mira-W", "prvOnSuccess(): inpMthMgr == null");
			}
		}
		boolean navOnSuccess = false;
		final String oauthId = retVal.oauthId;
		final String displayId = retVal.displayId;
		final String token = retVal.token;
		// All three values are required. A later cookie with the same name overwrites an earlier
		// one.
		if (!(null != token && null != displayId && null != oauthId)) {
			Log.e("Mira-E", "prvOnSuccess(): !retVal.isValid()");
			Log.e("Mira-E", "prvOnSuccess(): retVal = " + retVal);
		} else {
			final AccountInfo accInfo = new AccountInfo(owner.customer.uid, null == oauthId ? "" : oauthId, displayId, null == token ? "" : token, false);
			owner.app.setAccountInfo(accInfo);
			// goBack finishes this activity, so it comes after the account is stored.
			owner.goBack();
			navOnSuccess = true;
		}
		return navOnSuccess;
	}


	@Override
	@Nullable
	public View getAnchorView() {
		// The root RelativeLayout serves as the anchor view.
		return (RelativeLayout) findViewById(R.id.rlMain);
	}


	@Override
	public void onCreate(final @Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login_oauth);
		final Intent intent = getIntent();
		// Both extras are Serializable objects put in by launch. auth may still come back null,
		// which buildLoginUrl checks.
		customer = (Library) intent.getSerializableExtra("customer");
		auth = (AuthMethod) intent.getSerializableExtra("auth");
		final boolean isAutoLoginForUnOpenLib = intent.getBooleanExtra("isAutoLoginForUnOpenLib", false);
		// The flag is false when the activity is started through launch.
		if (isAutoLoginForUnOpenLib) {
			LoginAct2b.showLibraryNotPublic(this);
		}
		bindBackButton();
		bindCloseButton();
		final WebView wvLoginOAuth = (WebView) findViewById(R.id.wvLoginOAuth);
		final WebSettings webviewSetting = wvLoginOAuth.getSettings();
		// JavaScript and DOM storage are on for the login pages. Zoom works by gesture only
		// because the on-screen controls are hidden, and HTTP content inside HTTPS pages is
		// blocked.
		webviewSetting.setJavaScriptEnabled(true);
		webviewSetting.setBuiltInZoomControls(true);
		webviewSetting.setDisplayZoomControls(false);
		webviewSetting.setSupportZoom(true);
		webviewSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webviewSetting.setDomStorageEnabled(true);
		webviewSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		wvLoginOAuth.setWebChromeClient(new WebChromeClient());
		wvLoginOAuth.setWebViewClient(new OAuthWebClient());
		// Fill the user agent template with the device's release and model.
		String UA = "Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>";
		// For example, release "13" and model "X1" give "(Linux; Android 13; Build/X1)
		// AppleWebKit/535.19 … Chrome/18.0.1025.133 Mobile Safari/535.19".
		final String verNo = "Android " + Build.VERSION.RELEASE;
		UA = UA.replace("<Android Version>", verNo);
		final String buildNo = "Build/" + Build.MODEL;
		UA = UA.replace("<Build Tag etc.>", buildNo);
		UA = UA.replace("<WebKit Rev>", "535.19");
		UA = UA.replace("<Chrome Rev>", "18.0.1025.133");
		wvLoginOAuth.getSettings().setUserAgentString(UA);
		// handleCookieLogin reads whatever the shared CookieManager holds, so cookies left by an
		// earlier session are cleared before the login page loads.
		CookieManager.getInstance().removeAllCookies(null);
		wvLoginOAuth.getSettings().setSaveFormData(false);
		final String url = buildLoginUrl();
		if (null != url) {
			wvLoginOAuth.loadUrl(url);
		} else {
			Log.d("Mira-D", "prvProcessViewWvLoginOAuth(): url == null");
		}
	}


	/* Go ... ---------------------------------- */

	@Override
	public void goBack() {
		final Intent result = new Intent();
		// customer.toAccount() is sent back under "simpLib", so customer must be non-null here.
		result.putExtra("simpLib", customer.toAccount());
		ContextUtils.finishWithResult(this, defaultCode, result, R.anim.translate_out_to_bottom_500);
	}


	/* Opt (Internal) ---------------------------------- */

	@Nullable
	public final String buildLoginUrl() {
		// Returns null only when auth is missing.
		if (auth == null) {
			Log.e("Mira-E", "prvProcessViewWvLoginOAuth(): mAuth == null");
			return null;
		}
		String base = auth.authUrl;
		// If authUrl has the placeholder "state=[uid],[deviceid]", it is filled in place;
		// otherwise the state is appended. For example, with uid "L1" and uuid "D9", "auth?c=1"
		// becomes "auth?c=1&state=L1,D9".
		boolean contains = base.contains("state=[uid],[deviceid]");
		String state = customer.uid + "," + app.getUuid();
		if (contains) return base.replace("state=[uid],[deviceid]", "state=" + state);
		return "[url]&state=[state]"
				.replace("[url]", auth.authUrl)
				.replace("[state]", state);
	}


	/* CC - Child Classes ---------------------------------- */

	@Deprecated
	public class OAuthJsBridge {

		/**
		 * Entry point for a page calling in from JavaScript with its cookie URL and HTML. It logs
		 * in only when both are non-null and the lowercased HTML contains ">success<".
		 */
		@JavascriptInterface
		public void onLoginOAuth(@Nullable final String cookieUrl, @Nullable final String htmlStr) {
			Log.w("Mira-W", "onLoginOAuth(): cookieUrl = " + cookieUrl);
			Log.w("Mira-W", "onLoginOAuth(): html = " + htmlStr);
			if (null == cookieUrl) {
				Log.e("Mira-E", "onLoginOAuth(): cookieUrl == null");
				return;
			}
			if (null == htmlStr) {
				Log.e("Mira-E", "onLoginOAuth(): html == null");
				return;
			}
			// Lowercasing makes the match case-insensitive, so ">SUCCESS<" counts too.
			final String lwrCaseHtml = htmlStr.toLowerCase();
			if (!lwrCaseHtml.contains(">success<")) {
				return;
			}
			handleCookieLogin(LoginOAuthAct.this, cookieUrl);
		}

	}


	/**
	 * Routes page navigations of the login WebView through shouldHandleUrl and rechecks success
	 * pages once they finish loading.
	 */
	public class OAuthWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
			final Uri reqUrl = request.getUrl();
			// A request without a URL is left to the WebView.
			return null != reqUrl && shouldHandleUrl(reqUrl.toString());
		}


		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// Older callback that takes a string URL; it follows the same rule as the request
			// overload.
			return shouldHandleUrl(url);
		}


		/**
		 * Returning true stops the WebView from loading the URL, and paths are matched by
		 * substring. A success page whose cookies complete the login is consumed and remembered in
		 * successUrl. A success page whose cookies are incomplete loads normally, so
		 * onPageFinished can retry, and the error page also loads normally.
		 */
		public final boolean shouldHandleUrl(@NonNull final String url) {
			final Uri reqUri = Uri.parse(url);
			final String reqPath = reqUri.getPath();
			if (null != reqPath) {
				if (reqPath.contains("udnOauthSuccessPage")) {
					final String cookieUrl = reqUri.getScheme() + "://" + reqUri.getHost();
					if (handleCookieLogin(LoginOAuthAct.this, cookieUrl)) {
						successUrl = url;
						return true;
					}
					return false;
				}
				if (reqPath.contains("udnOauthErrorPage")) {
					return false;
				}
				// A library-side error restarts the flow with cleared cookies and a fresh login
				// URL. The navigation is consumed even when no URL could be built.
				if (reqPath.contains("udnLibraryOauthError")) {
					final String url2 = buildLoginUrl();
					if (null != url2) {
						final CookieManager cookieMgr = CookieManager.getInstance();
						cookieMgr.removeAllCookies(null);
						final WebView wvLoginOAuth = (WebView) findViewById(R.id.wvLoginOAuth);
						wvLoginOAuth.loadUrl(url2);
					} else {
						Log.d("Mira-D", "prvShouldOverrideUrlLoading(): url2 == null");
					}
					return true;
				}
			}
			return false;
		}


		@Override
		public void onPageFinished(final WebView view, final String url) {
			final Uri reqUri = Uri.parse(url);
			final String reqPath = reqUri.getPath();
			if (null != reqPath) {
				if (reqPath.contains("udnOauthSuccessPage")) {
					// Skips the URL that shouldHandleUrl already turned into a completed login.
					if (null != successUrl) {
						if (successUrl.equals(url)) {
							return;
						}
					}
					Log.w("Mira-W", "onPageFinished(): path.contains(SUCCESS_PAGE)");
					Log.w("Mira-W", "onPageFinished(): url = " + url);
					final String cookieUrl = reqUri.getScheme() + "://" + reqUri.getHost();
					// evaluateJavascript reports a JSON value, so a boolean true arrives as the
					// string "true". Only then are the cookies read, from inside the callback.
					view.evaluateJavascript("(function() { return document.documentElement.outerHTML.toLowerCase().indexOf('>success<') >= 0; })()", new ValueCallback<String>() {
						@Override
						public void onReceiveValue(final String value) {
							if ("true".equals(value)) {
								handleCookieLogin(LoginOAuthAct.this, cookieUrl);
							}
						}
					});
				}
				if (reqPath.contains("udnOauthErrorPage")) {
					// Nothing to do for the error page.
				}
			}
		}

	}


	/**
	 * Holds the three cookie values during parsing; any of them may stay null.
	 */
	public static class LoginCookies {
		@Nullable
		public String displayId, oauthId, token;

		@NonNull
		@Override
		public String toString() {
			// The token is masked as "***", so the error log shows only whether a token was
			// present.
			return StringHelper.arrayToString(oauthId, displayId, null == token ? null : "***");
		}
	}

}
