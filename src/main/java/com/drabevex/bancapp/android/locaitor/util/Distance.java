/*
 * Computes the straight-line distance between two pixel coordinates; for example, (0,0) to (3,4)
 * gives 5.
 */
package com.drabevex.bancapp.android.locaitor.util;

import android.graphics.Point;

/**
 * Calculates a distance using x,y coordinates.
 */
public class Distance
{

    public static double from(double x1, double y1, double x2, double y2)
    {
        double a = Math.abs(x1 - x2);
        double b = Math.abs(y1 - y2);

        return Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
    }

    public static double from(Point p1, Point p2)
    {
        if (p1 != null && p2 != null)
        {
            double x1 = p1.x;
            double x2 = p2.x;
            double y1 = p1.y;
            double y2 = p2.y;
            return Distance.from(x1, y1, x2, y2);
        }
        else
        {
            // A null point yields a distance of 0 rather than an exception.
            return 0;
        }

    }
}
