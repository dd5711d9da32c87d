/*
 * Carries the server's answer during device registration. It holds a status code, a session token,
 * a device id, an optional Challenge, a list of further pending statuses and a hash of registered
 * devices. Gson fills it, and it moves between Android components as a Parcelable, with
 * writeToParcel and readFromParcel sharing one field order. The constants give names to status
 * codes, request parameter keys and values, and input types.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RegRequirements implements Parcelable
{
	public static final int STATUS_REGISTRATION_COMPLETE = 2001;
	public static final int STATUS_CHALLENGE_RESPONSE_PENDING = 3006;
	public static final int STATUS_AUTHENTICATION_PENDING = 3002;
	public static final int STATUS_TNC_REQUIRED = 3007;
	public static final int STATUS_PIN_RESET_PENDING = 3005;
	/**
	 * Shares the value 2001 with STATUS_REGISTRATION_COMPLETE, so a status of 2001 matches both,
	 * and the two cannot be separate case labels in one switch.
	 */
	public static final int NO_SECRET_QUESTION_REQUIRED = 2001;
	public static final String PARAM_CONTENT_ID = "contentId";
	public static final String PARAM_BRAND_ID = "brandId";
	public static final String PARAM_INITIAL_SETUP = "registrationInitialStep";
	public static final String PARAM_FORGOT_PIN = "registrationForgotPin";
	public static final String PARAM_VALUE_TRUE = "1";

	public static final String INPUT_TYPE_PIN_SETUP = "pinSetup";
	public static final String INPUT_TYPE_INPUT_BOX = "inputBox";
	public static final String INPUT_TYPE_DEVICE_PIN = "devicePin";

	@SerializedName("status")
	private int myStatus;
	@SerializedName("sessionToken")
	private String mySessionToken;
	@SerializedName("deviceId")
	private String myDeviceId;
	@SerializedName("challenge")
	private Challenge myChallenge;
	@SerializedName("pendingStatuses")
	private List<Integer> myPendingStatuses;
	@SerializedName("registeredDevicesHash")
	private String myRegisteredDevicesHash;

	public RegRequirements()
	{
	}

	public RegRequirements(final Parcel in)
	{
		readFromParcel(in);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public int getStatus()
	{
		return this.myStatus;
	}

	public String getSessionToken()
	{
		return this.mySessionToken;
	}

	public String getDeviceId()
	{
		return this.myDeviceId;
	}

	public Challenge getChallenge()
	{
		return this.myChallenge;
	}

	public List<Integer> getPendingStatuses()
	{
		return this.myPendingStatuses;
	}

	public String getRegisteredDevicesHash()
	{
		return this.myRegisteredDevicesHash;
	}

	@Override
	public void writeToParcel(
		final Parcel dest,
		final int flags)
	{
		dest.writeInt(this.myStatus);
		dest.writeString(this.mySessionToken);
		dest.writeString(this.myDeviceId);
		// Challenge writes its own fields at this point, so readFromParcel must read it back at
		// the same position.
		dest.writeParcelable(this.myChallenge, flags);
		dest.writeList(this.myPendingStatuses);
		dest.writeString(this.myRegisteredDevicesHash);
	}

	private void readFromParcel(final Parcel in)
	{
		this.myStatus = in.readInt();
		this.mySessionToken = in.readString();
		this.myDeviceId = in.readString();
		this.myChallenge = in.readParcelable(Challenge.class.getClassLoader());
		// A new list is created before reading because readList adds into an existing list. A null
		// class loader is enough here, since the list holds Integer values.
		this.myPendingStatuses = new ArrayList<>();
		in.readList(this.myPendingStatuses, null);
		this.myRegisteredDevicesHash = in.readString();
	}

	public static final Parcelable.Creator<RegRequirements> CREATOR = new Parcelable.Creator<RegRequirements>()
	{
		@Override
		public RegRequirements createFromParcel(final Parcel source)
		{
			return new RegRequirements(source);
		}

		@Override
		public RegRequirements[] newArray(final int size)
		{
			return new RegRequirements[size];
		}
	};
}
