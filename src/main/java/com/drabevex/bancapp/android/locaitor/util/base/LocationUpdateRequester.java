/*
 * Holds a LocationManager for subclasses that register for location updates delivered through a
 * PendingIntent.
 */
package com.drabevex.bancapp.android.locaitor.util.base;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * Base class for platform-specific calling {@link LocationManager#requestLocationUpdates(String, long, float, android.app.PendingIntent)}.
 */
public abstract class LocationUpdateRequester {

  protected LocationManager locationManager;

  protected LocationUpdateRequester(LocationManager locationManager) {
    this.locationManager = locationManager;
  }

  /**
   * Both request methods do nothing here, so a subclass that does not override one silently
   * ignores that request.
   */
  public void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent pendingIntent) {
  }

  public void requestLocationUpdates(long minTime, long minDistance, Criteria criteria, PendingIntent pendingIntent) {
  }
}
