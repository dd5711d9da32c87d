/*
 * A secure-message category with an id and description bound to JSON keys by Gson. It parcels as
 * just those two strings, read back in the order they were written.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SecureMessageCategory extends SecureMessageAttribute implements Parcelable {
	
	@SerializedName("categoryId")
	private String categoryId;
	
	@SerializedName("categoryDescription")
	private String categoryDescription;
	
	public SecureMessageCategory() {
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;	
	}

	public String getDescription() {
		return categoryDescription;
	}

	public void setDescription(String description) {
		this.categoryDescription = description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The id then the description is the whole parcel layout; readParcel must read them in
		// this same order.
		dest.writeString(this.categoryId);
		dest.writeString(this.categoryDescription);
	}


	/**
	 * Declaring CREATOR here hides the parent's, so unparcelling builds a SecureMessageCategory
	 * and not a plain attribute.
	 */
	public static final Parcelable.Creator<SecureMessageCategory> CREATOR = new Parcelable.Creator<SecureMessageCategory>() {
		public SecureMessageCategory createFromParcel(Parcel in) {
			return new SecureMessageCategory(in);
		}

		public SecureMessageCategory[] newArray(int size) {
			return new SecureMessageCategory[size];
		}
	};
	
	/**
	 * Runs the parent's no-argument constructor first, then fills the id and description from the
	 * parcel.
	 */
	public SecureMessageCategory(Parcel in) {
		readParcel(in);
	}

	/**
	 * Private, so it is a separate method from the parent's readParcel, and only the two strings
	 * are read.
	 */
	private void readParcel(Parcel in) {
		this.categoryId = in.readString();
		this.categoryDescription = in.readString();
	}
}
