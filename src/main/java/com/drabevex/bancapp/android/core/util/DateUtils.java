/*
 * Formats and parses dates with fixed patterns, building a new SimpleDateFormat on each call.
 * Every formatter uses English, so month names don't change with the device locale.
 */
package com.drabevex.bancapp.android.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting and parsing helpers.
 */
public class DateUtils {

    public static final String FORMAT_DATE_ISO_NO_TIME_ZONE = "yyyy-MM-dd'T'HH:mm:ss";

    public static String formatDate(Calendar calendar, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Formats in the calendar's own zone, so the text shows the calendar's fields rather than
        // the time in the device's zone.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /** A copy of the calendar at the start of its day. */
    public static Calendar normaliseTime(Calendar calendar) {
        Calendar result = (Calendar) calendar.clone();
        // HOUR_OF_DAY is set rather than HOUR, so an afternoon time resets to midnight, not noon.
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    public static Date getDateFromString(String value, String pattern) throws ParseException {
        // Parses in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(value);
    }

    public static Date getDateFromString(String value, String pattern, String zone) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // The zone is looked up by ID, and an unknown ID gives GMT instead of an error.
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.parse(value);
    }
}
