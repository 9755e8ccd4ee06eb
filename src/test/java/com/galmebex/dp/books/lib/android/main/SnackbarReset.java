package com.galmebex.dp.books.lib.android.main;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test (registered in META-INF/services): Material's SnackbarManager is a static
 * singleton that outlives a test, and a bar of an earlier test, whose timeout went with that
 * test's looper, would keep this test's bars queued.
 */
public class SnackbarReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            java.lang.reflect.Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
