/*
 * Turns secure messaging JSON replies into app objects. Scalar fields such as the status, unread
 * count and token are read straight from the org.json object, while thread, category and
 * relates-to lists are turned back into text with toString and bound by Gson to the mapping
 * classes. Thread parsing uses a Gson built with adapters for ISO calendar dates, 0/1 booleans and
 * numeric sender codes; category and relates-to lists use a plain Gson.
 */
package com.drabevex.bancapp.android.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.drabevex.bancapp.android.mappings.ISOCalendarDeserializer;
import com.drabevex.bancapp.android.mappings.SecureMessageAPIResponse;
import com.drabevex.bancapp.android.mappings.SecureMessageCategory;
import com.drabevex.bancapp.android.mappings.SecureMessageRelatesTo;
import com.drabevex.bancapp.android.mappings.SecureMessageThread;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureMessageAPIParser {

    private static final String JSON_KEY_STATUS = "status";
    private static final String JSON_KEY_SECURE_MESSAGE_THREADS = "secureMessageThreads";
    private static final String JSON_KEY_SECURE_MESSAGE_TOKEN = "secureMessageToken";
    private static final String JSON_KEY_RELATES_TO = "secureMessageRelatesTo";
    private static final String JSON_KEY_CATEGORIES = "secureMessageCategories";
    private static final String JSON_KEY_UNREAD_COUNT = "unreadCount";
    private static final String JSON_KEY_ALLOW_NEW = "allowNewSecureMessage";

    /**
     * The status field is required and throws JSONException when absent; unreadCount and
     * secureMessageToken are optional and keep their defaults when missing.
     */
    public static SecureMessageAPIResponse parseSecureMessageToken(JSONObject response)
            throws JSONException {

        int unreadCount = 0;
        if (response.has(JSON_KEY_UNREAD_COUNT)) {
            unreadCount = response.getInt(JSON_KEY_UNREAD_COUNT);
        }
        String secureMessageToken = "";
        if (response.has(JSON_KEY_SECURE_MESSAGE_TOKEN)) {
            secureMessageToken = response.getString(JSON_KEY_SECURE_MESSAGE_TOKEN);
        }

        SecureMessageAPIResponse smar = new SecureMessageAPIResponse();
        smar.setStatus(response.getInt(JSON_KEY_STATUS));
        smar.setUnreadCount(unreadCount);
        smar.setSecureMessageToken(secureMessageToken);
        return smar;
    }

    /**
     * Returns 0 when unreadCount is absent; a value that is present but not numeric throws
     * JSONException.
     */
    public static int parseSecureMessageUnreadCount(JSONObject response) throws JSONException {
        int unreadCount = 0;
        if (response.has(JSON_KEY_UNREAD_COUNT)) {
            unreadCount = response.getInt(JSON_KEY_UNREAD_COUNT);
        }
        return unreadCount;
    }

    /**
     * Parse secure messages list
     * 
     * @param response
     *            the json
     * @return a list of secure messages
     * @throws JSONException
     */

    public static SecureMessageAPIResponse parseSecureMessageList(JSONObject response)
            throws JSONException {

        SecureMessageAPIResponse smr = new SecureMessageAPIResponse();

        // A new Gson is built on each call, with the same adapters as parseSecureMessage.
        final GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapter(Calendar.class, new ISOCalendarDeserializer());
        // Registered for primitive boolean fields, so the server's 1 and 0 bind as true and false.
        builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
        builder.registerTypeAdapter(SecureMessageMgr.SecureMessageSenderType.class,
                new SecureMessageSenderTypeAdapter());
        final Gson gson = builder.create();

        smr.setStatus(response.getInt(JSON_KEY_STATUS));
        if (response.has(JSON_KEY_ALLOW_NEW)) {
            // allowNew is true only for the integer 1; when the key is absent it is left unset.
            smr.setAllowNew(response.getInt(JSON_KEY_ALLOW_NEW) == 1);
        }

        final Type listType = new TypeToken<List<SecureMessageThread>>() {}.getType();
        // Without the threads key the message list is left unset rather than set to an empty list.
        if (response.has(JSON_KEY_SECURE_MESSAGE_THREADS)) {
            smr.setMessages((List<SecureMessageThread>) gson.fromJson(response
                            .get(JSON_KEY_SECURE_MESSAGE_THREADS).toString(), listType));
        }

        return smr;
    }


    /**
     * Parse a detailed secure message
     * 
     * @param response
     *            the json
     * @return the secure message
     * @throws JSONException
     */
    public static SecureMessageThread parseSecureMessage(JSONObject response) throws JSONException {

        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Calendar.class, new ISOCalendarDeserializer());
        builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
        builder.registerTypeAdapter(SecureMessageMgr.SecureMessageSenderType.class,
                new SecureMessageSenderTypeAdapter());
        final Gson gson = builder.create();

        final Type listType = new TypeToken<List<SecureMessageThread>>() {}.getType();
        // Unlike the list parser, this requires the threads key; response.get throws JSONException
        // when it is missing.
        List<SecureMessageThread> messageList =
                (List<SecureMessageThread>) gson.fromJson(response
                        .get(JSON_KEY_SECURE_MESSAGE_THREADS).toString(), listType);

        if (null == messageList || messageList.isEmpty()) {
            return null;
        }

        // Only the first thread is returned; any further threads in the reply are ignored.
        SecureMessageThread smd = messageList.get(0);
        return smd;
    }

    /**
     * Parse secure messages categories
     * 
     * @param response
     *            the json
     * @return a list of secure message categories
     * @throws JSONException
     */

    public static List<SecureMessageCategory> parseSecureMessageCategories(JSONObject response)
            throws JSONException {
        Type listType = new TypeToken<List<SecureMessageCategory>>() {}.getType();
        // A plain Gson without the custom adapters, so the date, 0/1 boolean and sender-code
        // handling does not apply to categories.
        Gson gson = new Gson();
        List<SecureMessageCategory> Categories =
                gson.fromJson(response.get(JSON_KEY_CATEGORIES).toString(), listType);
        return Categories;
    }

    /**
     * Parse secure relates to
     * 
     * @param response
     *            the json
     * @return a list of secure message relates-to items
     * @throws JSONException
     */

    public static List<SecureMessageRelatesTo> parseSecureMessageRelatesTo(JSONObject response)
            throws JSONException {
        Type listType = new TypeToken<List<SecureMessageRelatesTo>>() {}.getType();
        // Same plain Gson binding as categories, read from the relates-to key, which must be
        // present or response.get throws JSONException.
        Gson gson = new Gson();
        List<SecureMessageRelatesTo> relatesTo =
                gson.fromJson(response.get(JSON_KEY_RELATES_TO).toString(), listType);
        return relatesTo;
    }



    /**
     * Maps the numeric sender code in the JSON to the enum through getSenderTypeByCode.
     */
    static class SecureMessageSenderTypeAdapter implements JsonDeserializer<SecureMessageMgr.SecureMessageSenderType> {

        @Override
        public SecureMessageMgr.SecureMessageSenderType deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            return SecureMessageMgr.SecureMessageSenderType.getSenderTypeByCode(json.getAsInt());
        }
    }

    static class BooleanTypeAdapter implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                // Example: 1 gives true and 0 or 2 give false, while a JSON true fails the integer
                // read and is read with getAsBoolean instead, giving true.
                return json.getAsInt() == 1;
            } catch (final NumberFormatException e) {
                return json.getAsBoolean();
            }
        }
    }
}
