/*
 * Abstract activity base that wires app-wide concerns into each screen: onCreate styles the status
 * bar, caches the application as app and obtains a Firebase Analytics instance only when analytics
 * is enabled and not suppressed. The static logEvent helpers recheck suppression on every call, so
 * events are dropped whenever suppression is on or analytics is null. Back navigation funnels
 * through goBack, which is reached from the system back key, from the back and close buttons via
 * BackClickListener, and from finishDelayed. A lazily created single-thread executor lives until
 * onDestroy shuts it down, and takeRetainedTask hands out a payload kept in a per-class
 * RetainedFragment across activity restarts.
 */
package base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.util3.AppContext;
import app.ui.fragment.RetainedFragment;
import app.ui.fragment.SerializableModel;
import app.ui.ImageTintHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galmebex.dp.books.lib.android.R;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseActivity<A extends AppContext> extends LocaleActivity {

	public static void logEvent(
		@NonNull AppContext app,
		@Nullable FirebaseAnalytics analytics,
		@NonNull String name,
		@NonNull Bundle params)
	{
		name.equals("view_screen");
		// Suppression is checked per call, so it also silences events sent through an analytics
		// instance obtained before suppression was turned on.
		if (app.isAnalyticsSuppressed()) {
			return;
		}
		if (analytics != null) {
			analytics.logEvent(name, params);
		}
	}


	public static void logEventParam(
		@NonNull AppContext app,
		@Nullable FirebaseAnalytics analytics,
		@NonNull String name,
		@Nullable String key,
		@Nullable String value)
	{
		// An empty Bundle is still sent when either key or value is null, so the event name is
		// logged without parameters.
		Bundle params = new Bundle();
		if (key != null && value != null) {
			params.putString(key, value);
		}
		logEvent(app, analytics, name, params);
	}


	@NonNull
	public static Locale resolveLocale(@NonNull AppContext app) {
		// Only these three exact language codes map to fixed locales; any other code falls back to
		// the cached default below.
		switch (app.getLanguage()) {
		case "en":
			return Locale.ENGLISH;
		case "zh_CN":
			return Locale.SIMPLIFIED_CHINESE;
		case "zh_TW":
			return Locale.TRADITIONAL_CHINESE;
		}
		// The system default is captured on the first fallback and reused afterwards, so later
		// device locale changes do not reach this path.
		if (app.defaultLocale == null) {
			app.defaultLocale = Locale.getDefault();
		}
		return app.defaultLocale;
	}


	public static void setTransparentStatusBar(@NonNull Activity act) {
		// The light-status-bar icon flag needs API 23, so older devices keep the window's existing
		// status bar untouched.
		if (Build.VERSION.SDK_INT >= 23) {
			Window win = act.getWindow();
			// clear FLAG_TRANSLUCENT_STATUS flag:
			win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
			win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			win.setStatusBarColor(ContextCompat.getColor(act, R.color.C6));
			// dark status bar icons
			win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}


	private final static String TAG = "Sam-E";
	@Nullable
	public FirebaseAnalytics analytics;
	@Nullable
	public ExecutorService executor;
	@Nullable
	public RetainedFragment retainedFragment;
	/**
	 * Assigned from getApplication() in onCreate and again in onResume; it is null before
	 * onCreate, so the logging helpers must not run earlier.
	 */
	public A app;


	@Override
	@NonNull
	public Locale getAppLocale() {
		return resolveLocale(app);
	}


	public void logShare(@NonNull String origin, @NonNull String itemName) {
		Bundle params = new Bundle();
		params.putString("origin", origin);
		params.putString("item_name", itemName);
		logEvent(app, analytics, "share", params);
	}


	public void logViewCollection(@NonNull String origin, @NonNull String itemName) {
		Bundle params = new Bundle();
		params.putString("origin", origin);
		params.putString("item_name", itemName);
		logEvent(app, analytics, "view_collection", params);
	}


	public void logViewScreen(@NonNull String screenName) {
		logEventParam(app, analytics, "view_screen", "screen_name", screenName);
	}


	@Override
	public void onBackPressed() {
		goBack();
	}


	@Override
	@CallSuper
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTransparentStatusBar(this);
		// Because of erasure the cast is checked only against AppContext here; a mismatch with a
		// more specific A surfaces where app is used as A.
		app = (A) getApplication();
		// analytics stays null when disabled or suppressed, and every logging path then does
		// nothing.
		if (app.isAnalyticsEnabled() && !app.isAnalyticsSuppressed()) {
			analytics = FirebaseAnalytics.getInstance(this);
		}
	}


	@Override
	@CallSuper
	public void onResume() {
		super.onResume();
		app = (A)getApplication();
	}


	public void setLoginProperty(boolean isLogin) {
		// Logged-out users get this value; logged-in users get one of two values depending on
		// whether getAppType() is 101.
		String property = "notlogin";
		if (isLogin) {
			property = (app.getAppType() == 101)
				? "library"
				: "acme";
		}
		if (!app.isAnalyticsSuppressed() && analytics != null) {
			analytics.setUserProperty("login", property);
		}
	}


	public void finishDelayed() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					goBack();
				} catch (Exception e) {
					Log.e(TAG, getClass().getSimpleName()
						+ ".postOnBack500.run(): e = " + e);
				}
			}
		};
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread; goBack then runs 500 ms later, with exceptions
		// logged rather than thrown.
		new Handler().postDelayed(r, 500);
	}


	@NonNull
	public ExecutorService getExecutor() {
		// Created on first request; with a single thread, submitted tasks run one at a time in
		// submission order.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(1);
		}
		return executor;
	}


	/**
	 * Every back path in this class routes here, so overriding it changes the behaviour of all of
	 * them.
	 */
	public void goBack() {
		finish();
	}


	@Override
	@CallSuper
	protected void onDestroy() {
		// shutdown lets queued tasks finish but rejects new ones; nulling the field lets
		// getExecutor build a fresh executor on a later request.
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		super.onDestroy();
	}


	public void bindBackButton() {
		// Layouts without ivBack are allowed; the method then does nothing.
		ImageView iv = findViewById(R.id.ivBack);
		if (iv != null) {
			iv.setOnClickListener(new BackClickListener(this));
			ImageTintHelper.applyTintOnTouch(AppContext.tintColor, iv);
		}
	}


	public void bindCloseButton() {
		ImageView iv = findViewById(R.id.ivClose);
		if (iv != null) {
			iv.setOnClickListener(new BackClickListener(this));
			ImageTintHelper.applyTintOnTouch(AppContext.tintColor, iv);
		}
	}


	@Nullable
	public SerializableModel takeRetainedTask() {
		int mode = RetainedFragment.DEFAULT_MODE;
		// The tag is per activity class, e.g. "MainActivity-RetainedFragment", so each activity
		// type finds only its own retained fragment.
		String tag = getClass().getSimpleName() + "-"
			+ RetainedFragment.class.getSimpleName();
		FragmentManager fm = getSupportFragmentManager();
		// find the retained fragment on activity restarts:
		retainedFragment = (RetainedFragment) fm.findFragmentByTag(tag);
		// create the fragment the first time...
		if (retainedFragment == null) {
			// add the fragment...
			retainedFragment = new RetainedFragment();
			// commit is asynchronous, but the new fragment is referenced directly, so its payload
			// can be read below at once.
			fm.beginTransaction().add(retainedFragment, tag).commit();
		}
		SerializableModel task = retainedFragment.payload;
		// Clearing the payload makes this a take: a second call returns null until something
		// stores a new payload.
		retainedFragment.payload = null;
		return task;
	}

}
