package com.drabevex.bancapp.android.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * A class to provide some utility methods to calculate locations based on the earth's circumference.
 */

public class MapUtils {

    public static int EARTH_CIRCUMFERENCE_AT_EQUATOR = 40075; //km

    public static int EARTH_CIRCUMFERENCE_AT_POLES = 40008; //km

    /**
     * @return the distance in km covered by one degree of latitude
     */
    public static double getDistancePerLatDegree() {
        // 40008 / 360 gives about 111.13 km per degree of latitude at any latitude.
        return EARTH_CIRCUMFERENCE_AT_POLES / 360.0;
    }

    /**
     * @param latitude the latitude at which to measure
     * @return the distance in km covered by one degree of longitude at the given latitude
     */
    public static double getDistancePerLngDegree(double latitude) {
        double circumference = EARTH_CIRCUMFERENCE_AT_EQUATOR / 360.0;
        // Shrinks with latitude: at 60 degrees, 111.32 km times 0.5 is about 55.7 km. Near the
        // poles it tends to zero.
        return circumference * Math.cos(Math.toRadians(latitude));
    }

    /**
     * Finds the point at the given distance and bearing from a centre point.
     *
     * @param centre  the centre point
     * @param radius  the distance from the centre in km
     * @param bearing the bearing in degrees
     * @return the point at the given radius
     */
    public static LatLng getGeopointAtRadius(LatLng centre, int radius, int bearing) {
        // Bearing 0 moves due east and 90 moves due south, because sine drives the latitude change
        // and it is subtracted.
        double latDiff = radius * Math.sin(Math.toRadians(bearing));
        double latDiffCoord = centre.latitude - latDiff / getDistancePerLatDegree();

        double lngDiff = radius * Math.cos(Math.toRadians(bearing));
        double lngDiffCoord = centre.longitude + lngDiff / getDistancePerLngDegree(latDiffCoord);

        return new LatLng(latDiffCoord, lngDiffCoord);
    }
}
