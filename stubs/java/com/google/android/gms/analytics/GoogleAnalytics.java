/* Stand-in for the Google Analytics SDK (play-services-analytics, GA v4), which no registry serves.
 * It accepts every call and reports nothing. */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The tracker for the tracker configuration with this resource id.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
