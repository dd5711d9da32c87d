/*
 * A secure-message "relates to" option with an id and description bound to JSON keys by Gson. Like
 * the category class, it parcels as those two strings, read back in the order they were written.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SecureMessageRelatesTo extends SecureMessageAttribute implements Parcelable {

	@SerializedName("relatesToId")
	private String relatesToId;
	
	@SerializedName("relatesToDescription")
	private String relatesToDescription;
	
	public SecureMessageRelatesTo() {
	}

	public String getRelatesToId() {
		return relatesToId;
	}

	public void setRelatesToId(String relatesToId) {
		this.relatesToId = relatesToId;
	}

	public String getDescription() {
		return relatesToDescription;
	}

	public void setDescription(String relatesToDescription) {
		this.relatesToDescription = relatesToDescription;	
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is id then description; readParcel reads the two strings in this same sequence, so
		// any new field must be added to both methods at the same spot.
		dest.writeString(this.relatesToId);
		dest.writeString(this.relatesToDescription);
	}


	/**
	 * Hides the parent's CREATOR so a parcel rebuilds a SecureMessageRelatesTo.
	 */
	public static final Parcelable.Creator<SecureMessageRelatesTo> CREATOR = new Parcelable.Creator<SecureMessageRelatesTo>() {
		public SecureMessageRelatesTo createFromParcel(Parcel in) {
			return new SecureMessageRelatesTo(in);
		}

		public SecureMessageRelatesTo[] newArray(int size) {
			return new SecureMessageRelatesTo[size];
		}
	};
	
	/**
	 * Runs the parent's no-argument constructor, then reads this class's two strings.
	 */
	public SecureMessageRelatesTo(Parcel in) {
		readParcel(in);
	}

	private void readParcel(Parcel in) {
		this.relatesToId = in.readString();
		this.relatesToDescription = in.readString();
	}
}
