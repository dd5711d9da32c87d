/*
 * Represents a payee as both a Gson-mapped JSON object and an Android Parcelable. Its fields bind
 * to payee keys such as payeeBsb and payeeAccountNumber. They can be changed through setters,
 * copied wholesale from another payee with updateMember, and written to and rebuilt from a Parcel.
 * writeToParcel and readParcel must list the fields in the same order and with the same types, or
 * every value after the first mismatch lands in the wrong field. The boServices list is created
 * lazily, so it may be null until something is added.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.pojo.PayeeType;

import java.util.ArrayList;
import java.util.List;

public class Member implements Parcelable
{
	// member id
	@SerializedName("payeeId")
	private int myPayeeId = -1;

	// member name
	@SerializedName("payeeName")
	private String myPayeeName;

	// member bsb
	@SerializedName("payeeBsb")
	private String myPayeeBsb;

	// member account number
	@SerializedName("payeeAccountNumber")
	private String myPayeeAccountNumber;

	// member description
	@SerializedName("description")
	private String myPayeeDescription;

	// member nickname
	@SerializedName("payeeNickname")
	private String myNickname;

	// payee type, see PayeeType
	@SerializedName("payeeType")
	private int payeeType = 0;

	// alias attributes
	@SerializedName("payeeAliasName")
	private String payeeAliasName;

	@SerializedName("payeeAliasValue")
	private String payeeAliasValue;

	@SerializedName("payeeMessage")
	private String payeeMessage;

	@SerializedName("yourReference")
	private String yourReference;

	@SerializedName("boServices")
	private List<String> payeeBoServices;

	public static final Creator<Member> CREATOR = new Creator<Member>()
	{
		@Override
		public Member createFromParcel(Parcel source)
		{
			// Rebuilds a Member through the Parcel constructor, which reads the fields in
			// writeToParcel's order.
			return new Member(source);
		}

		@Override
		public Member[] newArray(int size)
		{
			return new Member[size];
		}
	};

	public Member()
	{
	}

	public Member(Parcel in)
	{
		readParcel(in);
	}

	public int getId()
	{
		return myPayeeId;
	}

	public String getName()
	{
		return myPayeeName;
	}

	public String getBsb()
	{
		return myPayeeBsb;
	}

	public String getDescription()
	{
		return myPayeeDescription;
	}

	public void setDescription(String description)
	{
		myPayeeDescription = description;
	}

	public String getAccountNumber()
	{
		return myPayeeAccountNumber;
	}

	public String getNickname()
	{
		return myNickname;
	}

	public void setPayeeId(int id)
	{
		myPayeeId = id;
	}

	public void setPayeeName(String name)
	{
		myPayeeName = name;
	}

	public void setPayeeBsb(String bsb)
	{
		myPayeeBsb = bsb;
	}

	public void setPayeeAccountNumber(String accountNumber)
	{
		myPayeeAccountNumber = accountNumber;
	}

	public void setNickname(String nickname)
	{
		myNickname = nickname;
	}

	public int getPayeeType()
	{
		return payeeType;
	}

	public PayeeType getPayeeTypeEnum()
	{
		return PayeeType.getPayeeType(payeeType);
	}

	public void setPayeeType(int payeeType)
	{
		this.payeeType = payeeType;
	}

	public String getPayeeAliasName()
	{
		return payeeAliasName;
	}

	public void setPayeeAliasName(final String aliasName)
	{
		payeeAliasName = aliasName;
	}

	public String getPayeeAliasValue()
	{
		return payeeAliasValue;
	}

	public void setPayeeAliasValue(final String aliasValue)
	{
		payeeAliasValue = aliasValue;
	}

	public String getPayeeMessage()
	{
		return payeeMessage;
	}

	public void setPayeeMessage(final String message)
	{
		payeeMessage = message;
	}

	public String getYourReference()
	{
		return yourReference;
	}

	public void setYourReference(final String reference)
	{
		yourReference = reference;
	}

	/**
	 * Ignores values that StringUtils.isEmpty rejects, and creates the list only on first use, so
	 * a Member with no services keeps a null list. A duplicate service is appended again, not
	 * merged.
	 */
	public void addPayeeBoService(final String service)
	{
		if (StringUtils.isEmpty(service))
		{
			return;
		}
		if (payeeBoServices == null)
		{
			payeeBoServices = new ArrayList<String>();
		}
		payeeBoServices.add(service);
	}

	public List<String> getPayeeBoServices()
	{
		return payeeBoServices;
	}

	public void setPayeeBoServices(List<String> services)
	{
		payeeBoServices = services;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public String toString()
	{
		// Returns the payee name, which is null for a Member whose name was never set.
		return myPayeeName;
	}

	/**
	 * Copies every field from rhs, including the id. The services list is assigned, not copied, so
	 * when it is non-null a later addPayeeBoService on either Member changes both.
	 */
	public void updateMember(Member rhs)
	{
		myPayeeId = rhs.getId();
		myPayeeName = rhs.getName();
		myPayeeBsb = rhs.getBsb();
		myPayeeAccountNumber = rhs.getAccountNumber();
		myPayeeDescription = rhs.getDescription();
		myNickname = rhs.getNickname();
		payeeType = rhs.getPayeeType();
		payeeAliasName = rhs.getPayeeAliasName();
		payeeAliasValue = rhs.getPayeeAliasValue();
		payeeMessage = rhs.getPayeeMessage();
		yourReference = rhs.getYourReference();
		payeeBoServices = rhs.getPayeeBoServices();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes an int, five strings, an int, four strings and a list, in that order; readParcel
		// reads the same sequence.
		dest.writeInt(myPayeeId);
		dest.writeString(myPayeeName);
		dest.writeString(myPayeeBsb);
		dest.writeString(myPayeeAccountNumber);
		dest.writeString(myPayeeDescription);
		dest.writeString(myNickname);
		dest.writeInt(payeeType);
		dest.writeString(payeeAliasName);
		dest.writeString(payeeAliasValue);
		dest.writeString(payeeMessage);
		dest.writeString(yourReference);
		dest.writeList(payeeBoServices);
	}

	private void readParcel(Parcel in)
	{
		myPayeeId = in.readInt();
		myPayeeName = in.readString();
		myPayeeBsb = in.readString();
		myPayeeAccountNumber = in.readString();
		myPayeeDescription = in.readString();
		myNickname = in.readString();
		payeeType = in.readInt();
		payeeAliasName = in.readString();
		payeeAliasValue = in.readString();
		payeeMessage = in.readString();
		yourReference = in.readString();
		// A fresh list is always made before reading, so a services list that was null when
		// written comes back empty, not null.
		payeeBoServices = new ArrayList();
		in.readList(payeeBoServices, null);
	}
}
