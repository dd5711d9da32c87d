package com.drabevex.bancapp.android.locaitor.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.drabevex.bancapp.android.locaitor.util.base.ILastLocationFinder;

import java.util.List;

/**
 * Finds the best last known location across all providers and, when it is
 * too old or too inaccurate, requests a single fresh update.
 */
public class GingerbreadLastLocationFinder implements ILastLocationFinder {
    protected static String TAG = "LastLocationFinder";
    protected static String SINGLE_LOCATION_UPDATE_ACTION = "com.drabevex.bancapp.android.SINGLE_LOCATION_UPDATE_ACTION";

    protected LocationManager locationManager;
    protected Criteria criteria;
    protected LocationListener locationListener;
    protected PendingIntent singleUpatePI;
    protected Context context;

    /**
     * Registers the single-update receiver for the lifetime of this object. Only cancel()
     * unregisters it. FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent for every
     * single-update request.
     */
    public GingerbreadLastLocationFinder(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        Intent updateIntent = new Intent(SINGLE_LOCATION_UPDATE_ACTION);
        singleUpatePI = PendingIntent.getBroadcast(context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        IntentFilter locIntentFilter = new IntentFilter(SINGLE_LOCATION_UPDATE_ACTION);
        context.registerReceiver(singleUpdateReceiver, locIntentFilter);
    }

    /**
     * Among fixes newer than minTime, the smallest accuracy radius wins. Only if no fix is newer
     * is the newest older fix kept. Returns null when no provider has a last known location.
     */
    @Override
    public Location getLastBestLocation(int minDistance, long minTime, String provider) {
        Location bestResult = null;
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;

        // Iterate through all the providers on the system, keeping
        // note of the most accurate result within the acceptable time limit.
        // If no such result is found, keep the newest older Location.
        List<String> matchingProviders = locationManager.getAllProviders();
        for (String aProvider : matchingProviders) {
            Location aLocation = locationManager.getLastKnownLocation(aProvider);
            if(aLocation != null) {
                float accuracy = aLocation.getAccuracy();
                long time = aLocation.getTime();
                // Once any fresh fix is found, bestAccuracy drops below Float.MAX_VALUE and the
                // older-fix branch can no longer replace it. A fix whose time equals minTime
                // matches neither branch.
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


        //If the best result is beyond the allowed time limit, or the accuracy of the
        //best result is wider than the acceptable maximum distance, request a single update.
        if (locationListener != null && (bestTime < minTime || bestAccuracy > minDistance)) {
            String anyProvider;
            if (provider != null) {
                anyProvider = provider;
            } else {
                // The true argument restricts the choice to providers that are currently enabled.
                anyProvider = locationManager.getBestProvider(criteria, true);
            }
            locationManager.requestSingleUpdate(anyProvider, singleUpatePI);

        }

        return bestResult;
    }

    @Override
    public void setChangedLocationListener(LocationListener l) {
        locationListener = l;
    }

    @Override
    public void cancel() {
        context.unregisterReceiver(singleUpdateReceiver);
        // Also withdraws any single update still pending, so no fix arrives after cancelling.
        locationManager.removeUpdates(singleUpatePI);
    }

    /**
     * To be used in conjunction with requestSingleUpdate
     */
    protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
        // Forwards the fix to the listener, then removes the request so each requestSingleUpdate
        // yields at most one delivery.
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Location location = (Location)bundle.get(LocationManager.KEY_LOCATION_CHANGED);
            if (locationListener != null && location != null) {
                locationListener.onLocationChanged(location);
            }
            locationManager.removeUpdates(singleUpatePI);
        }
    };
}
