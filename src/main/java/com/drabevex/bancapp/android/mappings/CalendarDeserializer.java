/*
 * Turns a JSON number of epoch milliseconds into a Calendar in the default time zone, for use by
 * Gson.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Calendar;

public class CalendarDeserializer implements JsonDeserializer<Calendar>
{
    @Override
    public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        // Creates a new instance on every call, so the returned Calendars share no state. For
        // example, 86400000 gives one day after the epoch. A non-primitive element throws
        // IllegalStateException.
        final Calendar mCalendar= Calendar.getInstance();
        // The JSON value is a timestamp in milliseconds
        long millis = json.getAsJsonPrimitive().getAsLong();
        mCalendar.setTimeInMillis(millis);
        return mCalendar;
    }
}
