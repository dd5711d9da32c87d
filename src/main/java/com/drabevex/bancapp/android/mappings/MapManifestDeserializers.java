/*
 * Gson deserializers for map manifest entries. Each reads the entry's "delete" flag and returns
 * null when it is true, so callers get null in place of deleted items. Otherwise the whole element
 * is parsed into the target class by a fresh Gson instance that has none of these adapters
 * registered. The Location deserializer also catches class-change errors during parsing, reports
 * them and returns null. The AdditionalInfo deserializer adds a Calendar adapter for its date
 * fields.
 */
package com.drabevex.bancapp.android.mappings;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.drabevex.bancapp.android.bat.util.CannotCompleteException;

import java.lang.reflect.Type;
import java.util.Calendar;

import net.hockeyapp.android.ExceptionHandler;

/**
 * <h1>Converter to use in combination with {@link MapManifestItem}s</h1>
 * <p>
 * These converters transform JSON into the corresponding Java objects and
 * return null for items flagged as deleted.
 * </p>
 */
public class MapManifestDeserializers {

    public static class CategoriesDeserializer implements JsonDeserializer<MapManifestItem.Categories> {
        private static final String TARGET_BANCAPP = "bancapp";

        @Override
        public MapManifestItem.Categories deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            // A true "delete" flag ends parsing here, so no other field of a deleted category is
            // read.
            if (jsonObject.get("delete").getAsBoolean()) {
                return null;

            }
            GsonBuilder builder = new GsonBuilder();
            // A new default Gson is built on every call, so Categories fields are parsed with
            // Gson's built-in rules only.
            return builder.create().fromJson(json, MapManifestItem.Categories.class);

        }
    }

    public static class LocationDeserializer implements JsonDeserializer<MapManifestItem.Location> {
        private static final String TARGET_BANCAPP = "bancapp";

        @Override
        public MapManifestItem.Location deserialize(JsonElement json, Type typeOfT,
                                                    JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.get("delete").getAsBoolean()) {
                return null;

            }
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();

            MapManifestItem.Location location = null;
            try {
                // If parsing throws IncompatibleClassChangeError, location stays null, so the
                // caller gets null just as for a deleted entry.
                location = gson.fromJson(json, MapManifestItem.Location.class);
            } catch (IncompatibleClassChangeError e) {
                e.printStackTrace();
                if (json != null) {
                    String atmId = json.getAsJsonObject().get("id").getAsString();

                    // The failure is reported only when the entry's "id" is non-empty, and the
                    // message includes that id to identify the bad location.
                    if (!TextUtils.isEmpty(atmId)) {
                        String errorString = "Failed to deserialize MapManifestItem.Location. ATM ID is "
                                + json.getAsJsonObject().get("id").getAsString() + " [ " + e + "]";

                        Throwable error = new CannotCompleteException(errorString, e);
                        ExceptionHandler.saveException(error, null);
                    }
                }
            }
            return location;
        }
    }

    public static class AdditionalInfoDeserializer implements JsonDeserializer<MapManifestItem.AdditionalInfo> {
        @Override
        public MapManifestItem.AdditionalInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.get("delete").getAsBoolean()) {
                return null;
            }
            GsonBuilder builder = new GsonBuilder();

            // Only this deserializer registers CalendarDeserializer, so Calendar fields in
            // AdditionalInfo use it rather than Gson's default Calendar handling.
            builder.registerTypeAdapter(Calendar.class, new CalendarDeserializer());

            return builder.create().fromJson(json, MapManifestItem.AdditionalInfo.class);
        }

    }

}
