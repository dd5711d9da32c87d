package com.drabevex.bancapp.android.pojo;

public enum AuthType {

    PIN("PIN"),
    PATTERN("Pattern");

    private String myDisplayString;

    AuthType(String description) {
        myDisplayString = description;
    }

    /**
     * Use this method to get the auth type for a given value
     *
     * @param value
     * @return the auth type associated with the value
     * @throws IllegalArgumentException - if the given value is unknown
     */
    public static AuthType getAuthType(String value) {
        AuthType[] types = AuthType.values();
        for (AuthType type : types) {
            // Matches the constant name, such as "PATTERN", not the display string "Pattern"; an
            // unknown or null value throws.
            if (type.toString().equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("The value " + value + " is not a valid Auth Type");
    }

    public String getDisplayString() {
        return myDisplayString;
    }
}
