/*
 * Holds key/value label pairs parsed by Gson and answers lookups by key through a HashMap built
 * from them. prepareData must run after parsing and before getValue; until then getValue returns
 * null for every key. The KEY_ constants are key strings for use with getValue.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;
import com.drabevex.bancapp.android.core.util.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Tags holding useful labels for the app, looked up by key.
 */

public class Tags {

    public static final String KEY_PAYID_LOCKED_UNEDITABLE = "NppAliasLocked";
    public static final String KEY_PAYEE_REFERENCE = "NPPReference";
    public static final String KEY_PAYID_CREATE_INFO = "NppAliasPhoneEmail";
    public static final String KEY_PAYID_NO_ACCOUNTS = "NppPayIDNoAccounts";
    public static final String KEY_PAYID_NO_CONTACTS = "NppPayIDNoContacts";
    public static final String KEY_PAYID = "NppAlias";
    public static final String KEY_SCT_PAYMENT = "NppCreditTransfer";
    public static final String KEY_X2P1_PAYMENT = "NppX2pTransfer";
    public static final String KEY_FI_NAME = "InstitutionName";
    public static final String KEY_PIN_SET_DISCLAIMER = "UaPinSetAdvice";
    public static final String KEY_CARD_PIN_SET_DISCLAIMER = "UaCardPinSetAdvice";
    public static final String KEY_SM_HAS_ATTACHMENT_OR_REQUIRED = "SecureMessageViewInMyViewPoint";



    @SerializedName("status")
    private int status;

    @SerializedName("tags")
    private List<Tag> tags;

    public Tags(){}

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Null until prepareData sees a non-empty tags list. An empty or missing list leaves it as it
     * was.
     */
    private HashMap<String,String> hashTags;

    public void prepareData() {
        if (tags!=null && !tags.isEmpty()) {
            hashTags = new HashMap<>();
            for (Tag tag:tags) {
                // Duplicate keys keep the last value in list order, because put overwrites. For
                // example, A=x followed by A=y leaves A mapped to y.
                hashTags.put(tag.getKey(),tag.getValue());
            }
        }
    }

    public String getValue(String myKey) {
        // Returns null for a null or empty key as judged by StringUtils.isEmpty, an unprepared or
        // empty map, a missing key, or a key stored with a null value.
        if (hashTags!=null && !hashTags.isEmpty() && !StringUtils.isEmpty(myKey) && hashTags.containsKey(myKey)) {
            return hashTags.get(myKey);
        }
        return null;
    }

    public class Tag {
        @SerializedName("key")
        private String key;
        @SerializedName("value")
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public int getStatus() {
        return status;
    }

}
