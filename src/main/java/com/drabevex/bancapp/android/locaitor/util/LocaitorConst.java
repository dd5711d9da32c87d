/*
 * Runtime SDK-level flags and shared location thresholds.
 */
package com.drabevex.bancapp.android.locaitor.util;

import android.os.Build;

public class LocaitorConst
{
    public static boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    public static boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;

    /**
     * 120000 ms, which is two minutes.
     */
    public static long MAX_TIME = 2 * 60 * 1000;
    public static int DEFAULT_RADIUS = 150;
    /**
     * Integer division gives 75.
     */
    public static int MAX_DISTANCE = 150 / 2;
}
