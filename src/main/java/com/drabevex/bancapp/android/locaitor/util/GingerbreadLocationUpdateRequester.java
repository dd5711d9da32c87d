package com.drabevex.bancapp.android.locaitor.util;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * Requests location updates using Criteria to define the type of
 * location updates that you're interested in.
 */
public class GingerbreadLocationUpdateRequester
        extends FroyoLocationUpdateRequester {

    public GingerbreadLocationUpdateRequester(LocationManager locationManager) {
        super(locationManager);
    }

    /**
     * The platform picks the provider from criteria. before is passed as the minimum time and
     * after as the minimum distance, following LocationManager's parameter order.
     */
    @Override
    public void requestLocationUpdates(long before,
                                       long after,
                                       Criteria criteria,
                                       PendingIntent pendingIntent) {
        locationManager.requestLocationUpdates(before, after, criteria, pendingIntent);
    }

}
