package com.drabevex.bancapp.android.locaitor.util;

import android.location.Location;

public class LocationUtils {

	/**
	 * 1000 * 60 * 2 = 120000 ms.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/** Determines whether one Location reading is better than the current Location fix
      * @param location  The new Location that you want to evaluate
      * @param currentBestLocation  The current Location fix, to which you want to compare the new one
      */
    public static boolean isBetterLocation(	Location location,
    									   	Location currentBestLocation
    									   	) {
    	boolean result = false;

        if (currentBestLocation == null) {
            /*
             * A new location is always better than no location
             */
            result = true;
        } else {
        	/*
        	 * If the 'old' location was provided
        	 * more than X minutes ago, this is probably
        	 * a better Location
        	 */
        	long timeDelta = location.getTime() - currentBestLocation.getTime();
            // The bounds are strict. A fix exactly 120000 ms newer falls through to the accuracy
            // checks.
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            /*
        	 *  If we received the 'new' location more than X minutes later
        	 *  then it is more likely to be a better fix than the 'old'
        	 *  location every other factor will be ignored.
        	 */
            if (isSignificantlyNewer) {
            	result = true;
            }

            /*
             * if we received the 'old' location a considerable
             * period before the 'new' location, the new location
             * is likely to be older and/or less accurate than the
             * current 'old' location, therefore every other factor
             * will be ignored here too.
             */
            else if (isSignificantlyOlder) {
            	result = false;
            }

            /*
             * We meet halfway. The new location is kind of new-ish
             * and kind of old-ish, and is probably better than the old
             * location but we'd prefer it if either of them said they
             * were more accurate.
             */
            else {
	            /*
	             * Check whether the new location fix is more or less accurate
	             */
            	int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
            	boolean isLessAccurate = accuracyDelta > 0;
	            boolean isMoreAccurate = accuracyDelta < 0;
	            // Tolerates up to 200 m of extra radius, but only when the fix is newer and from
	            // the same provider.
	            boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	
	            /*
	             * Check if the old and new location are from the same provider
	             */
	            boolean isFromSameProvider = isSameProvider(location.getProvider(),
	            							currentBestLocation.getProvider());
	
	            /*
	             * Determine the final result (relatively naive process)
	             */
            	if (isMoreAccurate) {
            		result = true;
            	} else if (isNewer && !isLessAccurate) {
            		result = true;
            	} else if (isNewer &&
            			   !isSignificantlyLessAccurate &&
            			   isFromSameProvider) {
            		result = true;
            	}

            }
        }

        return result;
    }

    /** Checks whether two providers are the same */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Null-safe: two null providers count as the same.
        return (provider1 == null) ? provider2 == null : provider1.equals(provider2);
    }
}
