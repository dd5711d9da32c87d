/*
 * Holds one transaction mapped by Gson from JSON and passes it between Android components as a
 * Parcelable. writeToParcel and readParcel must keep the same field order, since a Parcel is read
 * back sequentially.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class BankTransaction
        implements Parcelable
{
    @SerializedName("transactionId")
    private String myTransactionId;
    @SerializedName("date")
    private Calendar myDate;
    @SerializedName("cbTransactionTypeCode")
    private String myTypeCode;
    @SerializedName("description")
    private String myDescription;
    @SerializedName("amount")
    private int myAmount;

    public BankTransaction(Parcel in) {
        readParcel(in);
    }

    public String getTransactionId() {
        return myTransactionId;
    }

    public Calendar getDate() {
        return myDate;
    }

    public String getTypeCode() {
        return myTypeCode;
    }

    public String getDescription() {
        return myDescription;
    }

    public int getAmount() {
        return myAmount;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(myTransactionId);
        // Calendar is Serializable, so the date travels as a serialized object and readParcel
        // casts it back. A null date round-trips as null.
        out.writeSerializable(myDate);
        out.writeString(myTypeCode);
        out.writeString(myDescription);
        out.writeInt(myAmount);
    }

    public static final Creator<BankTransaction> CREATOR = new Creator<BankTransaction>()
    {
        @Override
        public BankTransaction createFromParcel(Parcel source)
        {
            return new BankTransaction(source);
        }

        @Override
        public BankTransaction[] newArray(int size)
        {
            return new BankTransaction[size];
        }
    };

    /**
     * Reads in the order writeToParcel wrote: id, date, type code, description, amount.
     */
    private void readParcel(Parcel in) {
        myTransactionId = in.readString();
        myDate = (Calendar) in.readSerializable();
        myTypeCode = in.readString();
        myDescription = in.readString();
        myAmount = in.readInt();
    }
}
