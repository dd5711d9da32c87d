/*
 * Parcelable wrapper around one SecureMessageMgr attribute type, written and read as a single
 * serialized value. The category and relates-to classes extend it and parcel their own fields
 * instead.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.drabevex.bancapp.android.managers.SecureMessageMgr;

public class SecureMessageAttribute implements Parcelable {

	public SecureMessageMgr.SecureMessageAttributeType attributeType;

	public SecureMessageAttribute() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcelled through Java serialization; readParcel reads this single value back and casts
		// it.
		dest.writeSerializable(this.attributeType);
	}


	public static final Parcelable.Creator<SecureMessageAttribute> CREATOR = new Parcelable.Creator<SecureMessageAttribute>() {
		public SecureMessageAttribute createFromParcel(Parcel in) {
			return new SecureMessageAttribute(in);
		}

		public SecureMessageAttribute[] newArray(int size) {
			return new SecureMessageAttribute[size];
		}
	};
	
	/**
	 * Used by CREATOR to rebuild the attribute from the one value written by writeToParcel.
	 */
	public SecureMessageAttribute(Parcel in) {
		readParcel(in);
	}

	private void readParcel(Parcel in) {
		this.attributeType = (SecureMessageMgr.SecureMessageAttributeType) in.readSerializable();
	}
}
