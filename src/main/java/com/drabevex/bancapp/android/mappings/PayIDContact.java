/*
 * Holds one contact entry: a type code, a value, and a flag for SMS one-time passwords. Gson fills
 * it from JSON, and it moves between components as a Parcelable. The boolean travels as a single
 * byte, so writeToParcel and readFormParcel must agree on both field order and that encoding.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PayIDContact implements Parcelable
{
	@SerializedName("contactType")
	private int contactType;
	@SerializedName("smsOneTimePasswordEnabled")
	private boolean smsOneTimePasswordEnabled;
	@SerializedName("value")
	private String value;

	protected PayIDContact(final Parcel in)
	{
		readFormParcel(in);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(
		final Parcel dest,
		final int flags)
	{
		dest.writeInt(this.contactType);
		// Parcel has no boolean field write here, so true is written as byte 1 and false as byte
		// 0.
		dest.writeByte((byte) (this.smsOneTimePasswordEnabled ? 1 : 0));
		dest.writeString(this.value);
	}

	private void readFormParcel(final Parcel in)
	{
		this.contactType = in.readInt();
		// Only a byte of exactly 1 reads back as true, and any other byte reads as false.
		this.smsOneTimePasswordEnabled = in.readByte() == 1;
		this.value = in.readString();
	}

	public static final Parcelable.Creator<PayIDContact> CREATOR = new Parcelable.Creator<PayIDContact>()
	{
		@Override
		public PayIDContact createFromParcel(final Parcel source)
		{
			return new PayIDContact(source);
		}

		@Override
		public PayIDContact[] newArray(final int size)
		{
			return new PayIDContact[size];
		}
	};

	public int getContactType()
	{
		return this.contactType;
	}

	public void setContactType(
		final int contactType)
	{
		this.contactType = contactType;
	}

	public boolean isSmsOneTimePasswordEnabled()
	{
		return this.smsOneTimePasswordEnabled;
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(
		final String value)
	{
		this.value = value;
	}
}
