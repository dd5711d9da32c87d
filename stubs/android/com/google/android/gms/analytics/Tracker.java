// Stand-in for Google Analytics (com.google.android.gms.analytics), which is not served on Maven
// Central: only the members the app calls. Hits are written to the log, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Reports hits built with {@link HitBuilders} under one tracking id. */
public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, trackingId + " " + hit);
    }
}
