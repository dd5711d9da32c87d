/*
 * Scans each campaign's targets array for the bancapp target and maps the campaign with Gson only
 * when it is found. Other campaigns become null entries, which CampaignManifestItem.runClean
 * removes afterwards.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Calendar;

/**
 * This is a custom deserializer for GSON for {@link CampaignManifestItem.CampaignList}. It only returns a
 * campaign whose targets include the bancapp target, and {@code null} otherwise.
 */
public class CampaignListDeserializer implements JsonDeserializer<CampaignManifestItem.CampaignList>
{
    private static final String TARGET_BANCAPP = "bancapp";

    @Override
    public CampaignManifestItem.CampaignList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws
            JsonParseException
    {
        // A separate Gson with only the Calendar adapter does the mapping. Because this
        // deserializer is not registered on it, fromJson below does not call back into this method
        // and recurse.
        final GsonBuilder build = new GsonBuilder();
        build.registerTypeAdapter(Calendar.class, new CalendarDeserializer());
        final Gson gson = build.create();
        final JsonObject jObj = json.getAsJsonObject();
        // The targets key must be present. A missing array gives null here, and size() then throws
        // NullPointerException.
        final JsonArray jArray = jObj.getAsJsonArray("targets");
        boolean haveTarget = false;

        // Stops at the first match. For targets ["web", "bancapp"], the match is at index 1.
        for (int i = 0; i < jArray.size(); i++)
        {
            final JsonPrimitive primitiveTarget = (JsonPrimitive)jArray.get(i);
            final String target = primitiveTarget.getAsString();

            if (TARGET_BANCAPP.equals(target))
            {
                haveTarget = true;
                break;
            }
        }

        return (haveTarget)? gson.fromJson(json, CampaignManifestItem.CampaignList.class) : null;
    }

}
