/*
 * Stand-in for Google Play services analytics' GoogleAnalytics (com.google.android.gms.analytics),
 * which no registry serves: hands out trackers. No analytics service is reached; hits are logged.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
