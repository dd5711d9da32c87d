/*
 * Holds a postal address that Gson reads from JSON and that is passed between Android components
 * as a Parcelable. All eight fields are strings, written and read in one fixed order. getType
 * turns the stored type string into AddressType, and toString joins the parts into a single
 * space-separated line.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Address implements Parcelable {

    /**
     * The names must match myType once it is upper-cased, because getType looks the constant up by
     * name.
     */
    public enum AddressType {RESIDENTIAL, MAILING}

    @SerializedName("addressId")
    private String myId;

    @SerializedName("addressType")
    private String myType;

    @SerializedName("addressLine1")
    private String myAddressLine1;

    @SerializedName("addressLine2")
    private String myAddressLine2;

    @SerializedName("suburb")
    private String mySuburb;

    @SerializedName("postcode")
    private String myPostcode;

    @SerializedName("state")
    private String myState;

    @SerializedName("country")
    private String myCountry;

    /**
     * Lets Gson and other callers create an empty instance without a Parcel.
     */
    public Address() {
    }

    public Address(Parcel parcel) {
        readFromParcel(parcel);
    }

    public String getAddressLine1() {
        return myAddressLine1;
    }

    public String getAddressLine2() {
        return myAddressLine2;
    }

    public String getCountry() {
        return myCountry;
    }

    public String getId() {
        return myId;
    }

    public String getPostcode() {
        return myPostcode;
    }

    public String getState() {
        return myState;
    }

    public String getSuburb() {
        return mySuburb;
    }

    public AddressType getType() {
        // Upper-casing makes the match case-insensitive, so "mailing" gives MAILING. A null myType
        // throws NullPointerException, and any text other than the two names throws
        // IllegalArgumentException.
        return AddressType.valueOf(myType.toUpperCase());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match readFromParcel field for field, so a new field has to go in the
        // same position in both methods.
        parcel.writeString(myId);
        parcel.writeString(myType);
        parcel.writeString(myAddressLine1);
        parcel.writeString(myAddressLine2);
        parcel.writeString(mySuburb);
        parcel.writeString(myPostcode);
        parcel.writeString(myState);
        parcel.writeString(myCountry);
    }

    public void readFromParcel(Parcel parcel) {
        myId = parcel.readString();
        myType = parcel.readString();
        myAddressLine1 = parcel.readString();
        myAddressLine2 = parcel.readString();
        mySuburb = parcel.readString();
        myPostcode = parcel.readString();
        myState = parcel.readString();
        myCountry = parcel.readString();
    }

    @Override
    public String toString() {
        // myAddressLine1 seeds the builder and must be non-null, because the StringBuilder
        // constructor rejects a null String.
        final StringBuilder stringBuilder = new StringBuilder(myAddressLine1);
        if (!TextUtils.isEmpty(myAddressLine2)) {
            stringBuilder.append(" ").append(myAddressLine2);
        }

        stringBuilder.append(" ").append(mySuburb).append(" ").append(myState).append(" ").append(myPostcode).append(" ").append(myCountry);

        return stringBuilder.toString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }

        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }
    };
}
