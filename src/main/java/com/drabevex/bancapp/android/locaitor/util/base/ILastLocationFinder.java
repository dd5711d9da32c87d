package com.drabevex.bancapp.android.locaitor.util.base;

import android.location.Location;
import android.location.LocationListener;

/**
 * An interface for getting the last best known location.
 */
public interface ILastLocationFinder {
  /**
   * Gets the current best location.
   *
   * @return Last best location.
   */
  public Location getLastBestLocation(int minDistance, long minTime, String backupProvider);

  /**
   * Sets the listener to be told of location changes.
   */
  public void setChangedLocationListener(LocationListener locationListener);

  /**
   * Stops any work the finder has started.
   */
  public void cancel();
}
