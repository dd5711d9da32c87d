/*
 * Turns a stored ISO timestamp into the device's locale date followed by its time. Null or empty
 * input gives "", and text that fails to parse comes back unchanged.
 */
package com.drabevex.bancapp.android.core.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.util.Date;

/**
 * Shows the ISO dates stored with the content in the device's own date format.
 */
public class BancappTimeUtils {

    public static String getLocalModifiedDateFromIsoDate(Context context, String isoDate) {
        if (StringUtils.isEmpty(isoDate)) {
            return "";
        }
        try {
            // Parsed in the device's default time zone, because the pattern has no zone.
            Date date = DateUtils.getDateFromString(isoDate, DateUtils.FORMAT_DATE_ISO_NO_TIME_ZONE);
            return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
        } catch (ParseException e) {
            return isoDate;
        }
    }
}
