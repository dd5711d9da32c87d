package com.drabevex.bancapp.android.mappings;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.drabevex.bancapp.android.core.util.DateUtils;
import com.drabevex.bancapp.android.managers.DataCacheMgr;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Turns an ISO date string without an offset into a Calendar holding that instant. With the
 * configured zone in use, the Calendar keeps that zone, so its day fields and formatted dates are
 * the bank's day whatever the device's zone.
 */
public class ISOCalendarDeserializer implements JsonDeserializer<Calendar> {

    @Override
    public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        String rawDate = json.getAsString();
        long utcInMillis;
        TimeZone zone = TimeZone.getDefault();
        try {
            // Reads the cached configuration, so it must be loaded before any payload containing
            // dates is parsed.
            Configurations configuration = DataCacheMgr.getInstance().getConfiguration();
            // With override on, the string is read in the configured zone instead of the device
            // zone.
            if(configuration.getDatetime().getShouldOverride()){
                Date date = DateUtils.getDateFromString(rawDate, DateUtils.FORMAT_DATE_ISO_NO_TIME_ZONE,configuration.getDatetime().getZone());
                utcInMillis = date.getTime();
                zone = TimeZone.getTimeZone(configuration.getDatetime().getZone());
            } else {
                Date date = DateUtils.getDateFromString(rawDate, DateUtils.FORMAT_DATE_ISO_NO_TIME_ZONE);
                utcInMillis = date.getTime();
            }

        } catch (ParseException e) {
            Log.e(ISOCalendarDeserializer.class.getSimpleName(), "Failed to deserialise iso dateto a calendar object." +
                    " String is '" + rawDate + "' [" + e + "]");
            // A parse failure returns null instead of throwing, so the field stays null.
            return null;
        }
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(utcInMillis);
        return calendar;
    }
}
