/*
 * Gson-mapped user settings that expose a client type and three yes/no permissions. Each
 * permission is decoded from an int flag in a nested npp or secureMessages object, and only the
 * value 1 counts as true.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

public class UserSettings {

    @SerializedName("npp")
    private Npp npp;

    @SerializedName("secureMessages")
    private SecureMessages secureMessages;

    @SerializedName("clientType")
    private int clientType;


    public int getClientType() {
        return clientType;
    }

    /**
     * Delegates to the npp object, so the JSON must have contained npp. For example, an enabled
     * value of 0 or 2 both give false.
     */
    public boolean isNppAvailable() {
        return npp.isAvailable();
    }

    public boolean canManageAlias() {
        return npp.canManageAlias();
    }

    public boolean canCreateNewSecureMessage() {
        return secureMessages.canAllowNew();
    }

    private static class Npp {

        @SerializedName("enabled")
        private int enabled;

        public boolean isAvailable() {
            return enabled == 1;
        }

        @SerializedName("canManageAlias")
        private int canManageAlias;

        public boolean canManageAlias() {
            return canManageAlias == 1;
        }

    }

    private static class SecureMessages {

        @SerializedName("allowNew")
        private int allowNew;

        public boolean canAllowNew() {
            return allowNew == 1;
        }

    }

}
