/*
 * getLastBestLocation scans the last known fix of every provider and returns the best one at once,
 * which may be null. A fix newer than minTime wins on accuracy, and older fixes are kept only
 * while no newer fix has been found. If a changed-location listener is set and the result is older
 * than minTime or less accurate than minDistance, it also asks for updates. The first new fix goes
 * to that listener, and then updates stop. Set the listener before calling getLastBestLocation to
 * get the later fix, and call cancel to stop waiting.
 */
package com.drabevex.bancapp.android.locaitor.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.drabevex.bancapp.android.locaitor.util.base.ILastLocationFinder;

import java.util.List;

/**
 * Finds the best last known location across all providers for platforms without single updates:
 * when it is too old or too inaccurate, it listens for location updates and stops after the first.
 */
public class LegacyLastLocationFinder implements ILastLocationFinder {

    /**
     * Receives the later fix. While it is null, getLastBestLocation asks for no updates.
     */
    protected LocationListener locationListener;
    protected LocationManager locationManager;
    protected Criteria criteria;
    protected Context context;

    public LegacyLastLocationFinder(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        // Coarse accuracy only guides getBestProvider, and only when no provider is passed in.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    }

    @Override
    public Location getLastBestLocation(int minDistance, long minTime, String provider) {
        Location bestResult = null;
        // Starting values that any real fix beats: the first newer fix is taken whatever its
        // accuracy, and the first older one whatever its time.
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;

        List<String> matchingProviders = locationManager.getAllProviders();
        for (String aProvider : matchingProviders) {
            Location aLocation = locationManager.getLastKnownLocation(aProvider);
            if (aLocation != null) {
                float accuracy = aLocation.getAccuracy();
                long time = aLocation.getTime();
                // Fixes newer than minTime compete on accuracy: given accuracies of 50 and 20, the
                // 20 m fix wins.
                if (time > minTime && accuracy < bestAccuracy) {
                    bestResult = aLocation;
                    bestAccuracy = accuracy;
                    bestTime = time;
                } else if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
                    bestResult = aLocation;
                    bestTime = time;
                }
            }
        }

        // Accuracy is compared with minDistance in metres: with a best of 150 and minDistance 100,
        // updates are requested even for a recent fix. With no fix at all, bestTime stays at its
        // minimum, so updates are requested too.
        if (locationListener != null && (bestTime < minTime || bestAccuracy > minDistance)) {
            String anyProvider = provider != null ? provider : locationManager.getBestProvider(criteria, true);
            if (anyProvider != null) {
                // Zero time and distance ask for the soonest fix. Callbacks run on the main
                // looper, and the listener removes itself after its first callback.
                locationManager.requestLocationUpdates(anyProvider, 0, 0, singleUpdateListener, context.getMainLooper());
            }
        }

        return bestResult;
    }

    @Override
    public void setChangedLocationListener(LocationListener l) {
        locationListener = l;
    }

    @Override
    public void cancel() {
        // Stops a pending request for the single update. locationListener stays set for the next
        // call.
        locationManager.removeUpdates(singleUpdateListener);
    }

    /**
     * Hands the first fix on to the listener, then stops listening.
     */
    protected LocationListener singleUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (locationListener != null && location != null) {
                locationListener.onLocationChanged(location);
            }
            // Updates are removed whether or not a listener or fix was present, so they stop after
            // the first callback.
            locationManager.removeUpdates(singleUpdateListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}
