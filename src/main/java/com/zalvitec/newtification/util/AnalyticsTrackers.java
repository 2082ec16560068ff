package com.zalvitec.newtification.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zalvitec.newtifications.R;

/**
 * Holds the app's Google Analytics tracker. Every screen calls initialize() on start; only the
 * first call creates it.
 */
public final class AnalyticsTrackers {

    private static AnalyticsTrackers sInstance;

    private final Tracker tracker;

    private AnalyticsTrackers(Context context) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_trackingId));
    }

    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsTrackers(context.getApplicationContext());
        }
    }

    /**
     * Null until initialize() has run.
     */
    public static synchronized Tracker getTracker() {
        return sInstance != null ? sInstance.tracker : null;
    }
}
