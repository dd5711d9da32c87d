/*
 * Small string helpers for screens and managers. Null and empty are treated alike: isEmpty guards
 * the JSON parser and the list splitter, and both return an empty result instead of failing.
 * Currency text is always US dollars. The payment schedule text is built from app string resources
 * through BancappApplication.getInstance(), so it needs the application to exist. The join and
 * split helpers pair up, with escaping handled only when splitting.
 */
package com.drabevex.bancapp.android.core.util;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.pojo.SchedulePayment;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String helpers shared by the screens and managers.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static String getStringNotNull(String value) {
        return value == null ? "" : value;
    }

    /** Formats an amount in cents as currency, e.g. 150000 gives "$1,500.00". */
    public static String formatToCurrency(long cents) {
        // Divides by 100.0 so cents keep their fraction: 12345 gives 123.45, then "$123.45".
        return formatToCurrency(cents / 100.0);
    }

    public static String formatToCurrency(double dollars) {
        // Locale.US fixes the dollar sign and comma grouping whatever the device locale.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        return format.format(dollars);
    }

    /** The "when" text of a payment: now, once on a date, or its frequency from a date. */
    public static String getSchedulePaymentString(SchedulePayment payment) {
        BancappApplication app = BancappApplication.getInstance();
        // A missing payment or a missing start date is treated as paying now.
        if (payment == null || payment.getStartDate() == null) {
            return app.getString(R.string.pay_now);
        }
        String date = DateUtils.formatDate(payment.getStartDate(), "dd MMM yyyy");
        switch (payment.getPaymentType()) {
            case PAY_NOW:
                return app.getString(R.string.pay_now);
            case ONCE_OFF:
                return app.getString(R.string.pay_once) + " " + date;
            default:
                // Every other payment type shows its frequency's description, a space, then the
                // start date in "dd MMM yyyy" form.
                return payment.getFrequency().getDescription() + " " + date;
        }
    }

    public static JSONObject getJsonObject(String body) {
        if (isEmpty(body)) {
            // Null, empty and malformed bodies all give null, so callers check for null instead of
            // catching.
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String convertListToDelimitedString(List<String> values, String delimiter) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            // The delimiter goes in only once the builder has text. So ["", "b"] with "," joins to
            // "b", and an empty list gives "".
            if (builder.length() > 0) {
                builder.append(delimiter);
            }
            builder.append(value);
        }
        return builder.toString();
    }

    /** Splits on the delimiter; a delimiter preceded by the escape character is kept as text. */
    public static List<String> convertDelimitedStringToList(String value, char delimiter, char escape) {
        List<String> result = new ArrayList<>();
        if (isEmpty(value)) {
            return result;
        }
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // An escape makes the next character literal: with ',' and '\\', "a\\,b,c" gives
            // ["a,b", "c"]. An escape as the last character is kept as itself.
            if (c == escape && i + 1 < value.length()) {
                current.append(value.charAt(++i));
            } else if (c == delimiter) {
                result.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        // The last piece is always added, so "a," gives ["a", ""], and text without a delimiter
        // gives one item.
        result.add(current.toString());
        return result;
    }
}
