/*
 * Plain mutable record of one location's details. Each constructor fills a different subset of
 * fields, and the rest keep their defaults of empty strings and zeros.
 */
package com.drabevex.bancapp.android.locaitor.util;

public class LocaitorLocation
{

    public long id = 0L;
    public int position = 0;
    public float distance = 0;
    public double lat = 0.0;
    public double lng = 0.0;
    public String address = "";
    public String suburb = "";
    public String state = "";
    public String name = "";
    public String postcode = "";
    public String phone = "";
    public String fax = "";
    public String email = "";
    public String pageImage = "";
    public String published = "";
    public String tradingHours = "";
    public String pageImageOption = "";
    public String subHeading = "";
    public String postalAddress = "";
    public String postalSuburb = "";
    public String postalPostcode = "";
    public String postalState = "";
    public String internationalNumber = "";
    public String stolenCardsHotline = "";
    public String internationalStolenCardsHotline = "";
    public String pin = "";
    public String delete = "";


    /**
     * Sets only id, distance and position; the int id widens to long.
     */
    public LocaitorLocation(int i, float d, int p)
    {
        id = i;
        distance = d;
        position = p;
    }

    /**
     * Sets the coordinates and basic address only; pin stays empty.
     */
    public LocaitorLocation(long i, float d, double la, double lo, String n, String a, String s, String stat)
    {
        id = i;
        distance = d;
        lat = la;
        lng = lo;
        name = n;
        address = a;
        suburb = s;
        state = stat;
    }

    /**
     * Same as the previous constructor, plus pin.
     */
    public LocaitorLocation(long i, float d, double la, double lo, String n, String a, String s, String stat, String p)
    {
        id = i;
        distance = d;
        lat = la;
        lng = lo;
        name = n;
        address = a;
        suburb = s;
        state = stat;
        pin = p;
    }

    /**
     * Full-detail constructor. Its parameter order differs from the field order: lat comes after
     * pageImage and lng after published, so callers must follow this order. distance and position
     * stay 0.
     */
    public LocaitorLocation(long i, String n, String a, String sub, String po, String s, String ph, String f, String e,
                            String pi, double l, String pu, double ll, String th, String o, String su, String b, String c, String p,
                            String ps, String intl, String stol, String in, String pp, String d)
    {
        id = i;
        name = n;
        address = a;
        suburb = sub;
        postcode = po;
        state = s;
        phone = ph;
        fax = f;
        email = e;
        pageImage = pi;
        lat = l;
        published = pu;
        lng = ll;
        tradingHours = th;
        pageImageOption = o;
        subHeading = su;
        postalAddress = b;
        postalSuburb = c;
        postalPostcode = p;
        postalState = ps;
        internationalNumber = intl;
        stolenCardsHotline = stol;
        internationalStolenCardsHotline = in;
        pin = pp;
        delete = d;
    }

}
