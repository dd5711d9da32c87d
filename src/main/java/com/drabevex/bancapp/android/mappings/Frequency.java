/*
 * Describes a repeat frequency as an id, a short and a long description, a multiplier and a
 * one-letter unit code. It is Serializable so it can be passed as a whole, and toString returns
 * the short description.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

public class Frequency implements Serializable {

    /**
     * Unit codes stored in frequencyUnit; getFrequencyUnit checks only for UNIT_DAY.
     */
    public static final String UNIT_ONCE = "O";
    public static final String UNIT_DAY = "D";
    public static final String UNIT_MONTH = "M";
    public static final int MULTIPLER_ONE = 1;

    @SerializedName("frequencyId")
    private int myFrequencyID;
    @SerializedName("description")
    private String myDescription;
    @SerializedName("longDescription")
    private String myLongDesc;
    @SerializedName("frequencyMultiplier")
    private int myFreqMultiplier;
    @SerializedName("frequencyUnit")
    private String myFreqUnit;

    /** Maps the frequency unit to a {@link Calendar} field: days or months. */
    public int getFrequencyUnit() {
        // Any unit other than "D", including "O" and "M", maps to Calendar.MONTH, and a null unit
        // throws NullPointerException. For example, "D" gives Calendar.DATE and "O" gives
        // Calendar.MONTH.
        return myFreqUnit.equals(UNIT_DAY) ? Calendar.DATE : Calendar.MONTH;
    }

    public int getFrequencyID() {
        return myFrequencyID;
    }

    public String getDescription() {
        return myDescription;
    }

    public String getLongDesc() {
        return myLongDesc;
    }

    public int getFreqMultiplier() {
        return myFreqMultiplier;
    }

    public String getFreqUnit() {
        return myFreqUnit;
    }

    public void setFrequencyID(int myFrequencyID) {
        this.myFrequencyID = myFrequencyID;
    }

    public void setDescription(String myDescription) {
        this.myDescription = myDescription;
    }

    public void setLongDesc(String myLongDesc) {
        this.myLongDesc = myLongDesc;
    }

    public void setFreqMultiplier(int myFreqMultiplier) {
        this.myFreqMultiplier = myFreqMultiplier;
    }

    public void setFreqUnit(String myFreqUnit) {
        this.myFreqUnit = myFreqUnit;
    }

    @Override
    public String toString() {
        // Returns the short description, which is null when it is unset.
        return myDescription;
    }
}
