/*
 * Maps the JSON returned for a scheduled payment through Gson, bound to its keys by
 * @SerializedName. Unlike ScheduledPayment, it keeps the payment id and amount as strings and
 * cannot be parcelled. Status and receipt id have no JSON key of their own and are normally filled
 * in through their setters.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class ScheduledPaymentResponse {

    /**
     * Public status constant; no method in this class compares against it.
     */
    public static final int TRANSFER_SUCCESSFUL = 2003;

    @SerializedName("paymentId")
    private String myPaymentId;

    @SerializedName("toBsb")
    private String myToBsb;

    @SerializedName("bpayBillerCode")
    private String myBpayBillerCode;

    @SerializedName("toAccountName")
    private String myToAccountName;

    @SerializedName("fromAccountNumber")
    private String myFromAccountNumber;

    @SerializedName("toAccountNumber")
    private String myToAccountNumber;

    @SerializedName("startDate")
    private Calendar myStartDate;

    @SerializedName("endDate")
    private Calendar myEndDate;

    @SerializedName("nextDate")
    private Calendar myNextDate;

    @SerializedName("frequency")
    private Frequency myFrequency;

    @SerializedName("bpayBillerName")
    private String myBpayBillerName;

    @SerializedName("bpayCustomerReference")
    private String myBpayCustomerReference;

    @SerializedName("description")
    private String myDescription;

    /**
     * Stored as the JSON text with no parsing here, so callers must convert it to a number
     * themselves.
     */
    @SerializedName("amount")
    private String myAmount;

    private int myStatus;

    /**
     * Like myStatus, this is normally supplied through setReceiptId, since no JSON key is bound to
     * it.
     */
    private String myReceiptId;

    public int getStatus() {
        return myStatus;
    }

    public void setStatus(int status) {
        this.myStatus = status;
    }

    public String getReceiptId() {
        return myReceiptId;
    }

    public void setReceiptId(String receiptId) {
        this.myReceiptId = receiptId;
    }

    public Calendar getStartDate() {
        return myStartDate;
    }

    public String getPaymentId() {
        return myPaymentId;
    }

    public String getToBsb() {
        return myToBsb;
    }

    public String getBpayBillerCode() {
        return myBpayBillerCode;
    }

    public String getToAccountName() {
        return myToAccountName;
    }

    public String getFromAccountNumber() {
        return myFromAccountNumber;
    }

    public String getToAccountNumber() {
        return myToAccountNumber;
    }

    public Calendar getEndDate() {
        return myEndDate;
    }

    public Frequency getFrequency() {
        return myFrequency;
    }

    public Calendar getNextDate() {
        return myNextDate;
    }

    public String getBpayBillerName() {
        return myBpayBillerName;
    }

    public String getBpayCustomerReference() {
        return myBpayCustomerReference;
    }

    public String getAmount() {
        return myAmount;
    }

    public String getDescription() {
        return myDescription;
    }

}
