/*
 * Result of a transfer request. Receipt number, response code, description, alert, transaction
 * date and debug message come from JSON through Gson. Status, receipt id, challenge and scheduled
 * payment response are set through setters. hasChallenge reports whether a challenge object has
 * been stored.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

public class TransferResponse {

    public static final int TRANSFER_ERROR = 4447;
    public static final int TRANSFER_SUCCESSFUL = 2003;
    public static final int TRANSFER_CHALLENGE_REQUIRED = 3000;

    @SuppressWarnings("unused")
    @SerializedName("receiptNumber")
    private String myReceiptNumber;

    @SuppressWarnings("unused")
    @SerializedName("responseCode")
    private String myResponseCode;

    @SuppressWarnings("unused")
    @SerializedName("responseDescription")
    private String myResponseDesc;

    @SuppressWarnings("unused")
    @SerializedName("responseAlert")
    private String myResponseAlert;

    @SuppressWarnings("unused")
    @SerializedName("transactionDate")
    private String transactionDate;

    // Will hold one of the static values described above
    private int myStatus;

    /*
        This is a value which only the code is aware of
    */
    private String myReceiptId;

    private Challenge myChallenge;

    @SerializedName("debugMessage")
    private String myDebugMessage;

    /**
     * Null unless setScheduledPaymentResponse stores one.
     */
    private ScheduledPaymentResponse myScheduledPaymentResponse;

    public String getReceiptNumber() {
        return myReceiptNumber;
    }

    public String getResponseCode() {
        return myResponseCode;
    }

    public String getResponseDesc() {
        return myResponseDesc;
    }

    public String getResponseAlert() {
        return myResponseAlert;
    }

    public String getTransactionDate() { return transactionDate; }

    public int getStatus() {
        return myStatus;
    }

    /**
     * Accepts any int; nothing here limits the value to the three TRANSFER_ codes.
     */
    public void setStatus(int tStatus) {
        this.myStatus = tStatus;
    }

    public String getReceiptId() {
        return myReceiptId;
    }

    public void setReceiptId(String tReceiptId) {
        this.myReceiptId = tReceiptId;
    }

    /**
     * True only once setChallenge has received a non-null object; setting null again makes it
     * false.
     */
    public boolean hasChallenge() {
        return myChallenge != null;
    }

    public Challenge getChallenge() {
        return myChallenge;
    }

    public void setChallenge(Challenge tChallenge) {
        this.myChallenge = tChallenge;
    }

    public String getDebugMessage() {
        return myDebugMessage;
    }

    public ScheduledPaymentResponse getScheduledPaymentResponse() {
        return myScheduledPaymentResponse;
    }

    public void setScheduledPaymentResponse(ScheduledPaymentResponse tScheduledPaymentResponse) {
        this.myScheduledPaymentResponse = tScheduledPaymentResponse;
    }

}
