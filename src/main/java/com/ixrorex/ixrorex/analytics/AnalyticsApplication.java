/*
 * Lazily builds one analytics tracker, named after the package, on first request and returns that
 * same instance on every later call. The database setup comes from the superclass.
 */
package com.ixrorex.ixrorex.analytics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixrorex.ixrorex.sync.CosmoApplication;

/**
 * The application named in the manifest: opens the database through CosmoApplication and keeps
 * the one analytics tracker of the app.
 */
public class AnalyticsApplication extends CosmoApplication {

    private Tracker mTracker;

    /**
     * Synchronized, so two threads calling at once cannot both see null and each build a tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
