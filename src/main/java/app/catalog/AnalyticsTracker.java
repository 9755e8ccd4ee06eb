/*
 * Holds the app settings and, only when analytics is enabled and not suppressed by the settings, a
 * Firebase Analytics instance obtained from the given activity; otherwise firebase stays null.
 */
package app.catalog;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util3.AppContext;

public class AnalyticsTracker {
    public final @NonNull AppContext settings;
    public @Nullable
    FirebaseAnalytics firebase;

    public AnalyticsTracker(final @NonNull AppContext settings, final @NonNull Activity activity) {
        this.settings = settings;

        final boolean enabled = settings.isAnalyticsEnabled() && !settings.isAnalyticsSuppressed();
        if (enabled) {
            firebase = FirebaseAnalytics.getInstance(activity);
        }
    }
}
