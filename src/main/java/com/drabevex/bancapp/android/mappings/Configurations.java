/*
 * Holds the app configuration that Gson fills from JSON keys, with nested types for date handling,
 * support phone numbers, internal BSBs and feature switches. Several getters turn absent values
 * into false or an empty string, so callers can test a feature without walking the nested objects.
 * ISOCalendarDeserializer reads the Datetime block from the cached instance to choose the zone it
 * parses dates in.
 */
package com.drabevex.bancapp.android.mappings;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Configurations {

    @SerializedName("datetime")
    public Datetime myDatetime;
    @SerializedName("phoneNumbers")
    public PhoneNumbers myPhoneNumbers;
    @SerializedName("internalBsb")
    private List<String> myInternalBsb = null;
    @SerializedName("isBsbMandatory")
    private boolean myIsBsbMandatory;
    @SerializedName("features")
    public Features myFeatures;
    /** App settings served for ConfigMgr, e.g. web.banking.url; DataCacheMgr copies them there. */
    @SerializedName("appConfig")
    public Map<String, String> myAppConfig;
    private int myStatus;

    public int getStatus() {
        return myStatus;
    }

    public void setStatus(int status) {
        this.myStatus = status;
    }

    public Datetime getDatetime() {
        return myDatetime;
    }

    public PhoneNumbers getMyPhoneNumbers() {
        return myPhoneNumbers;
    }

    public boolean isBsbMandatory() {
        return myIsBsbMandatory;
    }

    public Features getFeatures() {
        return myFeatures;
    }

    /**
     * False unless features, their secureMessages block and its messages flag are all present and
     * the flag is true; the null checks stop a missing block from throwing.
     */
    public boolean isSecureMessageEnable(){
        if(myFeatures == null){
            return false;
        }
        if(myFeatures.getSecureMessages() == null){
            return false;
        }
        return myFeatures.getSecureMessages().isMessagesAvailable();
    }

    /**
     * A null or empty bsb, or no list, gives false; otherwise it is an exact string match, so
     * "123-456" does not match a listed "123456".
     */
    public boolean isOwnBsb(String bsb) {
        if (!TextUtils.isEmpty(bsb) && myInternalBsb != null) {
            return myInternalBsb.contains(bsb);
        }
        return false;
    }

    public List<String> getInternalBsb() {
        return myInternalBsb;
    }

    /**
     * Read by ISOCalendarDeserializer: when shouldOverride is true, dates are parsed in the zone
     * named by zone, and the resulting Calendar keeps that zone.
     */
    public static class Datetime {

        @SerializedName("shouldOverride")
        private boolean myShouldOverride;
        @SerializedName("zone")
        private String myZone;

        public String getZone() {
            return myZone;
        }

        public boolean getShouldOverride() {
            return myShouldOverride;
        }
    }

    public static class PhoneNumbers {

        @SerializedName("local")
        private String myLocalPhone;
        @SerializedName("international")
        private String myInternationalPhone;

        public String getMyLocalPhone() {
            // Returns "" for a null or empty value, so callers can display or concatenate it
            // without a null check.
            return (!TextUtils.isEmpty(myLocalPhone)) ? myLocalPhone : "";
        }

        public String getMyInternationalPhone() {
            return (!TextUtils.isEmpty(myInternationalPhone)) ? myInternationalPhone : "";
        }
    }

    public static class SecureMessages {
        @SerializedName("messages")
        private Boolean myMessages;

        @SerializedName("documents")
        private Boolean myDocuments;

        public boolean isMessagesAvailable() {
            // Boolean.TRUE.equals treats a missing (null) flag as false.
            return Boolean.TRUE.equals(myMessages);
        }
        public boolean isDocumentsAvailable() {
            return Boolean.TRUE.equals(myDocuments);
        }
    }

    public static class Npp{

        @SerializedName("enabled")
        private Boolean myEnabled;

        @SerializedName("canManageAlias")
        private Boolean myCanManageAlias;

        @SerializedName("canSelectTransferType")
        private Boolean canSelectTransferType;

        @SerializedName("manageAliasTncLink")
        private String myManageAliasTncLink;

        public boolean isAvailable() {
            return Boolean.TRUE.equals(myEnabled);
        }

        public boolean canManageAlias() {
            return Boolean.TRUE.equals(myCanManageAlias);
        }

        /**
         * Unlike the other Npp flags, this returns the boxed value, which is null when the key is
         * absent.
         */
        public Boolean canSelectTransferType() {
            return canSelectTransferType;
        }

        public String getManageAliasTncLink() {
            return myManageAliasTncLink;
        }
    }

    public static class Features {
        @SerializedName("cards")
        private boolean myCards;
        @SerializedName("secureMessages")
        private SecureMessages mySecureMessages;
        @SerializedName("npp")
        private Npp myNpp;

        public boolean isCardsAvailable() {
            return myCards;
        }

        public SecureMessages getSecureMessages() {
            return mySecureMessages;
        }

        public Npp getNpp() {
            return myNpp;
        }
    }
}
