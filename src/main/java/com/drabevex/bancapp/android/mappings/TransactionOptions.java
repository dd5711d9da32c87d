/*
 * Describes one transaction option for an account: account number, option label and direction. It
 * is filled by Gson from JSON or rebuilt from a Parcel so it can move between Android components.
 * writeToParcel and readParcel use the same three-string order. The OPTION_ and TRANSFER_
 * constants supply named string values; no method in this class compares a field against them.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TransactionOptions implements Parcelable {

    public static final String OPTION_EFT_SAME_FI = "EFT_SAME_FI";
    public static final String OPTION_EFT_OTHER_FI = "EFT_OTHER_FI";
    public static final String OPTION_EFT_OWN = "EFT_OWN";
    public static final String OPTION_BPAY = "BPAY";

    /**
     * these are the values checked for
     */
    public static final String TRANSFER_FROM = "FROM";
    public static final String TRANSFER_TO = "TO";

    @SuppressWarnings("unused")
    @SerializedName("accountNumber")
    private String myAccountNumber;

    @SerializedName("transactionOptionLabel")
    private String myTransactionLabel;

    @SerializedName("direction")
    private String myDirection;

    /**
     * Used by CREATOR; reads the fields in the order writeToParcel wrote them.
     */
    public TransactionOptions(Parcel in) {
        readParcel(in);
    }

    public String getAccountNumber() {
        return myAccountNumber;
    }

    public String getTransactionLabel() {
        return myTransactionLabel;
    }

    public String getDirection() {
        return myDirection;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match readParcel: account number, then label, then direction. A null string
        // is written and read back as null, so missing JSON fields survive the round trip.
        dest.writeString(myAccountNumber);
        dest.writeString(myTransactionLabel);
        dest.writeString(myDirection);
    }


    private void readParcel(Parcel in) {
        myAccountNumber = in.readString();
        myTransactionLabel = in.readString();
        myDirection = in.readString();
    }

    public static final Parcelable.Creator<TransactionOptions> CREATOR = new Parcelable.Creator<TransactionOptions>() {
        public TransactionOptions createFromParcel(Parcel in) {
            return new TransactionOptions(in);
        }

        public TransactionOptions[] newArray(int size) {
            return new TransactionOptions[size];
        }
    };
}
