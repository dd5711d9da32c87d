/*
 * Returns location helpers chosen by one capability flag, LocaitorConst.SUPPORTS_GINGERBREAD: when
 * it is set, callers get the Gingerbread implementations, otherwise the legacy or Froyo ones.
 */
package com.drabevex.bancapp.android.locaitor.util;

import android.content.Context;
import android.location.LocationManager;

import com.drabevex.bancapp.android.locaitor.util.base.ILastLocationFinder;
import com.drabevex.bancapp.android.locaitor.util.base.LocationUpdateRequester;

/**
 * Creates version-specific implementations of the various helper classes used by Locaitor.
 */
public class PlatformSpecificImplementationFactory {
  public static ILastLocationFinder getLastLocationFinder(Context context) {
    if (LocaitorConst.SUPPORTS_GINGERBREAD) {
      return new GingerbreadLastLocationFinder(context);
    } else {
      // Fall back on Legacy methods.
      return new LegacyLastLocationFinder(context);
    }
  }

  /**
   * The location manager passes straight into whichever requester is built, which keeps it for its
   * own update requests.
   */
  public static LocationUpdateRequester getLocationUpdateRequester(LocationManager locationManager) {
    if (LocaitorConst.SUPPORTS_GINGERBREAD) {
      return new GingerbreadLocationUpdateRequester(locationManager);
    } else {
      return new FroyoLocationUpdateRequester(locationManager);
    }
  }
}
