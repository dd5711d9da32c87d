package com.drabevex.bancapp.android.pojo;

public enum BalanceType {

    AVAILABLE("Available", "Available Balance"),
    CURRENT("Current", "Current Balance");

    private String myShortDisplayValue;
    private String myLongDisplayValue;

    BalanceType(String shortDisplay, String longDisplay) {
        this.myShortDisplayValue = shortDisplay;
        this.myLongDisplayValue = longDisplay;
    }

    /**
     * Use this method to get the balance type from the given string value
     *
     * @param value
     * @return the applicable BalanceType
     * @throws IllegalArgumentException - if the given value is unknown
     */
    public static BalanceType getBalanceType(String value) throws IllegalArgumentException {
        BalanceType[] types = BalanceType.values();
        for (BalanceType type : types) {
            // Matches the short display string ignoring case, so "available" and "AVAILABLE" both
            // give AVAILABLE; the long string is never matched, and null throws.
            if (type.getShortDisplayString().equalsIgnoreCase(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("The value " + value + " is not a valid balance type");
    }

    public String getShortDisplayString() {
        return myShortDisplayValue;
    }

    public String getLongDisplayString() {
        return myLongDisplayValue;
    }
}
