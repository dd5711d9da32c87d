/*
 * Deserializes a campaign list through Gson only when its targets array names bancapp and returns
 * null otherwise, so callers must expect null entries. The input must be a JSON object whose
 * targets array holds only primitives.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Calendar;

public class PageListDeserializer implements JsonDeserializer<CampaignManifestItem.CampaignList>
{

	private static final String TARGET_BANCAPP = "bancapp";

	@Override
	public CampaignManifestItem.CampaignList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
		throws JsonParseException
	{
		// A separate Gson is built instead of using context; it lacks this deserializer, so
		// parsing the full object cannot call back into this method.
		GsonBuilder builderToUse = new GsonBuilder();
		builderToUse.registerTypeAdapter(Calendar.class, new CalendarDeserializer());

		Gson pageGsonToUse = builderToUse.create();
		JsonArray targetsArray = json.getAsJsonObject().getAsJsonArray("targets");

		boolean isForBancapp = false;

		// Stops at the first exact, case-sensitive match: ["web", "bancapp"] stops at index 1 and
		// parses, while ["web"] or ["Bancapp"] gives null.
		for (int i = 0; i < targetsArray.size(); i++)
		{
			String targetType = ((JsonPrimitive) targetsArray.get(i)).getAsString();
			if (TARGET_BANCAPP.equals(targetType))
			{
				isForBancapp = true;
				break;
			}
		}

		if (isForBancapp)
		{
			return pageGsonToUse.fromJson(json, CampaignManifestItem.CampaignList.class);
		}

		// not indicated for bancapp. Return null;
		return null;
	}
}
