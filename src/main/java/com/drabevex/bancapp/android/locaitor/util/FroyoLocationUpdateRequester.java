package com.drabevex.bancapp.android.locaitor.util;

import android.app.PendingIntent;
import android.location.LocationManager;

import com.drabevex.bancapp.android.locaitor.util.base.LocationUpdateRequester;

/**
 * Listens to the passive location provider, which receives location
 * updates requested by other applications. The update interval and
 * minimum movement are taken from LocaitorConst.
 */
public class FroyoLocationUpdateRequester extends LocationUpdateRequester {

    public FroyoLocationUpdateRequester(LocationManager locationManager) {
        super(locationManager);
    }

    /**
     * period and distance are ignored. The fixed MAX_TIME (120000 ms) and MAX_DISTANCE (75) are
     * always passed, and updates are delivered to pendingIntent.
     */
    @Override
    public void requestPassiveLocationUpdates(long period,
                                              long distance,
                                              PendingIntent pendingIntent) {
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                LocaitorConst.MAX_TIME, LocaitorConst.MAX_DISTANCE, pendingIntent);
    }
}
