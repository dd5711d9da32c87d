/*
 * Location update requester for active and passive updates. Active updates use the best enabled
 * provider that matches the given criteria. Passive updates are imitated with a repeating inexact
 * alarm that fires the PendingIntent every LocaitorConst.MAX_TIME.
 */
package com.drabevex.bancapp.android.locaitor.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.SystemClock;

import com.drabevex.bancapp.android.locaitor.util.base.LocationUpdateRequester;

public class LegacyLocationUpdateRequester extends LocationUpdateRequester {

    protected AlarmManager alarmManager;

    protected LegacyLocationUpdateRequester(LocationManager locationManager,
                                            AlarmManager alarmManager) {
        super(locationManager);
        this.alarmManager = alarmManager;
    }

    @Override
    public void requestLocationUpdates(long minTime,
                                       long minDistance,
                                       Criteria criteria,
                                       PendingIntent pendingIntent) {
        // With enabledOnly set to true, this returns null when no enabled provider fits, and then
        // no updates are requested.
        String provider = locationManager.getBestProvider(criteria, true);
        if(provider!=null) {
            locationManager.requestLocationUpdates(provider,
                    minTime,
                    minDistance,
                    pendingIntent);
        }
    }

    @Override
    public void requestPassiveLocationUpdates(long period,
                                              long distance,
                                              PendingIntent pendingIntent) {
        // Ignores period and distance. The alarm first fires MAX_TIME (two minutes) from now on
        // the elapsed clock, which does not wake the device.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + LocaitorConst.MAX_TIME,
                LocaitorConst.MAX_TIME, pendingIntent);
    }
}
