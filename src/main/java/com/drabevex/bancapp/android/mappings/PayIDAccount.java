/*
 * Holds one account entry from the PayID contacts response. Gson fills it through annotations, and
 * it travels between Android components as a Parcelable of six strings. writeToParcel and
 * readFormParcel must keep the same field order. CREATOR rebuilds instances through the protected
 * Parcel constructor, the only constructor declared. getAccountTitle builds a display label from
 * two of the fields.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PayIDAccount implements Parcelable
{
	@SerializedName("accountNumber")
	private String accountNumber;
	@SerializedName("displayAccountNumber")
	private String displayAccountNumber;
	@SerializedName("accountName")
	private String accountName;
	@SerializedName("legalName")
	private String legalName;
	@SerializedName("shortName")
	private String shortName;
	@SerializedName("xref")
	private String xref;

	/**
	 * This is the only constructor, so the class has no no-argument constructor.
	 */
	protected PayIDAccount(final Parcel in)
	{
		readFormParcel(in);
	}

	@Override
	public void writeToParcel(
		final Parcel dest,
		final int flags)
	{
		// The write order must match readFormParcel exactly. All six fields are strings, so a
		// swapped pair would silently exchange values with no error.
		dest.writeString(this.accountNumber);
		dest.writeString(this.displayAccountNumber);
		dest.writeString(this.accountName);
		dest.writeString(this.legalName);
		dest.writeString(this.shortName);
		dest.writeString(this.xref);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	private void readFormParcel(final Parcel in)
	{
		this.accountNumber = in.readString();
		this.displayAccountNumber = in.readString();
		this.accountName = in.readString();
		this.legalName = in.readString();
		this.shortName = in.readString();
		this.xref = in.readString();
	}

	public static final Parcelable.Creator<PayIDAccount> CREATOR = new Parcelable.Creator<PayIDAccount>()
	{
		@Override
		public PayIDAccount createFromParcel(final Parcel source)
		{
			return new PayIDAccount(source);
		}

		@Override
		public PayIDAccount[] newArray(final int size)
		{
			return new PayIDAccount[size];
		}
	};
	public String getAccountNumber()
	{
		return this.accountNumber;
	}

	public void setAccountNumber(
		final String accountNumber)
	{
		this.accountNumber = accountNumber;
	}

	public String getDisplayAccountNumber()
	{
		return this.displayAccountNumber;
	}

	public void setDisplayAccountNumber(
		final String displayAccountNumber)
	{
		this.displayAccountNumber = displayAccountNumber;
	}

	public String getAccountName()
	{
		return this.accountName;
	}

	public void setAccountName(
		final String accountName)
	{
		this.accountName = accountName;
	}

	public String getLegalName()
	{
		return this.legalName;
	}

	public void setLegalName(
		final String legalName)
	{
		this.legalName = legalName;
	}

	public String getShortName()
	{
		return this.shortName;
	}

	public void setShortName(
		final String shortName)
	{
		this.shortName = shortName;
	}

	public String getXref()
	{
		return this.xref;
	}

	public void setXref(
		final String xref)
	{
		this.xref = xref;
	}

	public String getAccountTitle()
	{
		// Uses accountName where PayID uses displayAccountName. For example, "12 3456" and
		// "Savings" give "12 3456 - Savings", and a null field prints as "null".
		return this.displayAccountNumber + " - " + this.accountName;
	}


}
