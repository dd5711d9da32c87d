/*
 * Holds one PayID record read from JSON through Gson field annotations, and moves it between
 * Android components as a Parcelable. A parcel carries no field names, so writeToParcel and
 * readFormParcel must list the eleven fields in the same order and with the same Parcel types.
 * CREATOR rebuilds an instance through the private Parcel constructor. The type, status and
 * editability codes stay raw ints and are converted only when asked: getPayIdTypeEnum and
 * getPayIdStatusEnum look them up in PayeeType and PayIDStatus, and isEditable compares against
 * BOOLEAN_INT_TRUE.
 */
package com.drabevex.bancapp.android.mappings;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.drabevex.bancapp.android.pojo.PayIDStatus;
import com.drabevex.bancapp.android.pojo.PayeeType;

@SuppressWarnings("UnusedDeclaration")
public class PayID implements Parcelable
{
	/**
	 * Editability travels as an int in both JSON and parcels, and these two values give that int
	 * its boolean meaning.
	 */
	public static final int BOOLEAN_INT_FALSE = 0;
	public static final int BOOLEAN_INT_TRUE = 1;

	@SerializedName("displayAccountName")
	private String displayAccountName;
	/**
	 * Unlike the fields around it, this one carries no SerializedName annotation.
	 */
	private String accountNumber;
	@SerializedName("displayAccountNumber")
	private String displayAccountNumber;
	@SerializedName("legalName")
	private String legalName;
	@SerializedName("shortName")
	private String shortName;
	@SerializedName("payIdIdentifier")
	private int payIdIdentifier;
	@SerializedName("payIdType")
	private int payIdType;
	@SerializedName("payIdValue")
	private String payIdValue;
	@SerializedName("payIdStatus")
	private int payIdStatus;
	@SerializedName("xref")
	private String externalReference;
	@SerializedName("isEditable")
	private int isEditable;

	/**
	 * Here isEditable stays 0, so isEditable() returns false until a value of 1 is read in.
	 */
	public PayID()
	{
	}

	/**
	 * Builds a locally entered PayID marked editable, with identifier and status left at 0 and the
	 * account fields left null.
	 */
	public PayID(final String legalName, final String shortName, final int payIdType, final String payIdValue)
	{
		this.legalName = legalName;
		this.shortName = shortName;
		this.payIdType = payIdType;
		this.payIdValue = payIdValue;
		this.isEditable = BOOLEAN_INT_TRUE;
	}

	private PayID(final Parcel in)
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
		// This order is the parcel format. Adding, removing or reordering a field needs the same
		// change in readFormParcel, or the later fields read back shifted values.
		dest.writeString(this.displayAccountName);
		dest.writeString(this.accountNumber);
		dest.writeString(this.displayAccountNumber);
		dest.writeString(this.legalName);
		dest.writeString(this.shortName);
		dest.writeInt(this.payIdIdentifier);
		dest.writeInt(this.payIdType);
		dest.writeString(this.payIdValue);
		dest.writeInt(this.payIdStatus);
		dest.writeString(this.externalReference);
		dest.writeInt(this.isEditable);
	}

	private void readFormParcel(final Parcel in)
	{
		this.displayAccountName = in.readString();
		this.accountNumber = in.readString();
		this.displayAccountNumber = in.readString();
		this.legalName = in.readString();
		this.shortName = in.readString();
		this.payIdIdentifier = in.readInt();
		this.payIdType = in.readInt();
		this.payIdValue = in.readString();
		this.payIdStatus = in.readInt();
		this.externalReference = in.readString();
		this.isEditable = in.readInt();
	}

	public static final Parcelable.Creator<PayID> CREATOR = new Parcelable.Creator<PayID>()
	{
		@Override
		public PayID createFromParcel(final Parcel source)
		{
			return new PayID(source);
		}

		@Override
		public PayID[] newArray(final int size)
		{
			return new PayID[size];
		}
	};

	public String getDisplayAccountName()
	{
		return this.displayAccountName;
	}

	public void setDisplayAccountName(
		final String displayAccountName)
	{
		this.displayAccountName = displayAccountName;
	}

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

	public int getPayIdIdentifier()
	{
		return this.payIdIdentifier;
	}

	public int getPayIdType()
	{
		return this.payIdType;
	}

	public void setPayIdType(
		final int payIdType)
	{
		this.payIdType = payIdType;
	}

	public PayeeType getPayIdTypeEnum()
	{
		// PayeeType does the conversion, so an unknown code gets whatever getPayeeType returns for
		// it.
		return PayeeType.getPayeeType(this.payIdType);
	}

	public String getPayIdValue()
	{
		return this.payIdValue;
	}

	public void setPayIdValue(
		final String payIdValue)
	{
		this.payIdValue = payIdValue;
	}

	public int getPayIdStatus()
	{
		return this.payIdStatus;
	}

	public void setPayIdStatus(
		final int payIdStatus)
	{
		this.payIdStatus = payIdStatus;
	}

	public PayIDStatus getPayIdStatusEnum()
	{
		return PayIDStatus.getPayIDStatus(this.payIdStatus);
	}

	public String getPayIdStatusString(final Context context)
	{
		// Looks the status up again instead of calling getPayIdStatusEnum, then asks for its label
		// with the second argument set to false.
		return PayIDStatus.getPayIDStatus(this.payIdStatus).getLabel(context, false);
	}

	public String getExternalReference()
	{
		return this.externalReference;
	}

	public void setExternalReference(
		final String externalReference)
	{
		this.externalReference = externalReference;
	}

	public String getAccountTitle()
	{
		// Joins the two display fields with " - ". For example, "12 3456" and "Everyday" give "12
		// 3456 - Everyday", and a null field shows as the text "null".
		return this.displayAccountNumber + " - " + this.displayAccountName;
	}

	public boolean isEditable()
	{
		// Only exactly 1 counts as editable, so 0, 2 or any other value returns false.
		return this.isEditable == BOOLEAN_INT_TRUE;
	}
}
