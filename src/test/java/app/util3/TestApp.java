package app.util3;

import android.app.Activity;
import android.content.Context;

import app.model.account.AccountInfo;

/** The application for tests of AppContext's own members (the app's App class is not in the build yet). */
public class TestApp extends AppContext {
    /** A second process start: a new AppContext over the same stored preferences. */
    public static TestApp restartedFrom(Context base) {
        TestApp app = new TestApp();
        app.attachBaseContext(base);
        return app;
    }

    @Override public boolean isCrashlyticsEnabled() { return false; }
    @Override public String getRecentlyReadKey(AccountInfo acct) { return "recent_" + acct.getKey(APP_TYPE_2B); }
    @Override public String getUuid() { return "test-device"; }
    @Override public int getAnalyticsMode() { return 3; }
    @Override public Class<? extends Activity> getReaderClass() { return Activity.class; }
    @Override public int getPrimaryColor() { return 0xff336699; }
    @Override public String getPreferenceName() { return "test_prefs"; }
    @Override public String getDomain() { return "library.example"; }
    @Override public String getContactEmail() { return "help@library.example"; }
    @Override public String getLicenseKey() { return ""; }
    @Override public int getVersionCode() { return 32; }
    @Override public String getBuildType() { return "release"; }
    @Override public String getBaseUrl() { return "https://library.example/"; }
    @Override public String getEnvironment() { return "test"; }
    @Override public int getPageSize() { return 20; }
}
