// Stand-in for Google Analytics (com.google.android.gms.analytics), which is not served on Maven
// Central: only the members the app calls. Hits are written to the log, nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

/** Hands out the trackers through which the app reports events. */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker that reports under the given tracking id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
