/*
 * Holds one labelled account value that Gson reads from the JSON names on its fields, and passes
 * it between Android components as a Parcelable. writeToParcel and readParcel handle the three
 * strings in the same order, and CREATOR relies on that order to rebuild an instance.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AccountDetail implements Parcelable {

	/**
	 * These are values that myType can be compared with; getType returns the raw string and never
	 * checks it against them.
	 */
	public final static String TYPE_TIMESTAMP = "timestamp";
	public final static String TYPE_PERCENTAGE = "percentage";
	public final static String TYPE_CURRENCY = "currency";
	public final static String TYPE_STRING = "string";

	@SerializedName("fieldLabel")
	private String myLabel;

	@SerializedName("fieldType")
	private String myType;

	@SerializedName("fieldValue")
	private String myValue;

	public AccountDetail(Parcel in){
		readParcel(in);
	}

	public String getLabel() {
		return myLabel;
	}

	public String getType() {
		return myType;
	}
	public String getValue() {
		return myValue;
	}
	@Override
	public int describeContents() {
		return 0;
	}



	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The order here must match readParcel, because a Parcel holds no field names.
		parcel.writeString(myLabel);
		parcel.writeString(myType);
		parcel.writeString(myValue);
		
	}

	private void readParcel(Parcel in){
		myLabel = in.readString();
		myType = in.readString();
		myValue = in.readString();
	
	}
	
	public static final Creator<AccountDetail> CREATOR = new Creator<AccountDetail>() {
		
		@Override
		public AccountDetail[] newArray(int size) {
			return new AccountDetail[size];
		}
		
		@Override
		public AccountDetail createFromParcel(Parcel source) {
			
			return new AccountDetail(source);
		}
	};
}
