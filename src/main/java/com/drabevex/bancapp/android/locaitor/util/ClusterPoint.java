/*
 * Represents one map point, or several points merged into a cluster, for drawing markers. The
 * constructor records the first entry through add, so size starts at 1, and the types map counts
 * entries per type for getTypeSummary. The screen position is derived from the map position
 * through a Projection and feeds getPixelDistanceFrom, so it must be rebuilt or set again whenever
 * the projection changes.
 */
package com.drabevex.bancapp.android.locaitor.util;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ClusterPoint
{

    /**
     * Number of entries merged into this point: 1 after construction, and above 1 once add has
     * been called again.
     */
    public int size = 0;
    public long id = -1L;
    public String address = "";
    public String name = "";
    public String pin = "";
    public String suburb = "";
    public String type = "";
    private LatLng mapPosition;
    private Point screenPosition;


    /**
     * Counts per type string; for example, adding ATM, ATM and Branch gives {ATM=2, Branch=1}.
     */
    private HashMap<String, Integer> types;

    public ClusterPoint(long i, String n, String a, String s, String t, LatLng latLng, String p, Projection proj)
    {
        id = i;
        mapPosition = latLng;
        name = n;
        address = a;
        suburb = s;
        pin = p;
        types = new HashMap<String, Integer>();
        // This first add sets size from 0 to 1 and records the initial type.
        add(t);
        buildScreenPosition(proj);
    }

    public void add(String t)
    {
        size += 1;
        if (types.containsKey(t))
        {
            int count = types.get(t);
            types.put(t, (1 + count));
        }
        else
        {
            types.put(t, 1);
        }
    }

    /**
     * Joins each type as its count and name, separated by " / ", for example "2 ATM / 1 Branch".
     * The order follows HashMap iteration, so it is not fixed. An empty map gives "".
     */
    public String getTypeSummary()
    {
        String summary = "";
        boolean first = true;
        Set<String> entries = types.keySet();
        if (entries.size() > 0)
        {
            Iterator<String> it = entries.iterator();
            if (it != null && it.hasNext())
            {
                do
                {
                    String t = it.next();
                    int count = types.get(t);

                    if (first)
                    {
                        first = false;
                        summary = count + " " + t;
                    }
                    else
                    {
                        summary = summary + " / " + count + " " + t;
                    }
                } while (it.hasNext());
            }
        }
        return summary;
    }

    public LatLng getMapPosition()
    {
        return this.mapPosition;
    }

    Point getScreenPosition()
    {
        return this.screenPosition;
    }

    boolean hasScreenPosition()
    {
        return this.screenPosition != null;
    }

    /**
     * Keeps the previous screen position when either the projection or the map position is null.
     */
    public void buildScreenPosition(Projection proj)
    {
        if (proj != null && mapPosition != null)
        {
            screenPosition = proj.toScreenLocation(mapPosition);
        }
    }

    /**
     * Returns null when either argument is null.
     */
    public static Point getScreenPosition(Projection proj, LatLng ll)
    {
        Point p = null;
        if (proj != null && ll != null)
        {
            p = proj.toScreenLocation(ll);
        }
        return p;
    }

    void setScreenPosition(Point screenPosition)
    {
        this.screenPosition = screenPosition;
    }

    /**
     * Returns 0 when no screen position is set or p is null, because Distance.from treats a null
     * point that way.
     */
    public double getPixelDistanceFrom(Point p)
    {
        return Distance.from(this.screenPosition, p);
    }


}
