package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

/**
 * <h1>Information regarding the last pay date</h1>
 * <p>
 * This is a Json wrapper object that holds information
 * regarding the last pay date
 * </p>
 */
public class LastPayDateInfo implements Serializable {

    /**
     * Only the status can be set. The other fields are filled from JSON.
     */
    @SerializedName("numberOfPayments")
    private int myNumberOfPayments;
    @SerializedName("endDate")
    private Calendar myEndDate;
    @SerializedName("outOfCycle")
    private int myOutOfCycle;
    @SerializedName("message")
    private String myMessage;
    private int myStatus;

    public int getNumberOfPayments() {
        return myNumberOfPayments;
    }

    public Calendar getEndDate() {
        return myEndDate;
    }

    public int getOutOfCycle() {
        return myOutOfCycle;
    }

    public String getMessage() {
        return myMessage;
    }

    public int getStatus() {
        return myStatus;
    }

    public void setStatus(int status) {
        myStatus = status;
    }
}
