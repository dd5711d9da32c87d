/*
 * Holds session details bound from JSON by Gson and carried through a Parcel: status, session
 * token, registered-devices hash, device label, last login time, pending statuses and a
 * notification token. The only constructor takes a Parcel and is protected, and the fields are
 * exposed through getters alone. The login time is flattened to milliseconds for the Parcel and
 * rebuilt as a Calendar on reading.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewSession implements Parcelable, Cloneable
{

	@SerializedName("status")
	private int myStatus;

	@SerializedName("sessionToken")
	private String mySessionToken;

	@SerializedName("registeredDevicesHash")
	private String myRegisteredDevicesHash;

	@SerializedName("deviceLabel")
	private String myDeviceLabel;

	@SerializedName("lastLoginTime")
	private Calendar myLastLoginTime;

	@SerializedName("notificationToken")
	private String pushNotificationToken;

	@SerializedName("pendingStatuses")
	private List<Integer> myPendingStatuses;

	public static final Creator<NewSession> CREATOR = new Creator<NewSession>()
	{
		@Override
		public NewSession createFromParcel(Parcel source)
		{
			return new NewSession(source);
		}

		@Override
		public NewSession[] newArray(int size)
		{
			return new NewSession[size];
		}
	};

	protected NewSession(Parcel in)
	{
		readFromParcel(in);
	}

	public int getStatus()
	{
		return myStatus;
	}

	public String getSessionToken()
	{
		return mySessionToken;
	}

	public String getRegisteredDevicesHash()
	{
		return myRegisteredDevicesHash;
	}

	public String getDeviceLabel()
	{
		return myDeviceLabel;
	}

	public Calendar getLastLoginTime()
	{
		return myLastLoginTime;
	}

	public List<Integer> getPendingStatuses()
	{
		return myPendingStatuses;
	}

	public String getPushNotificationToken()
	{
		return pushNotificationToken;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{

		dest.writeInt(myStatus);
		dest.writeString(mySessionToken);
		dest.writeString(myRegisteredDevicesHash);
		dest.writeString(myDeviceLabel);
		// A null login time is written as 0. readFromParcel treats only values above 0 as a time,
		// so null comes back as null, and so would any time at or before the epoch.
		dest.writeLong(myLastLoginTime == null ? 0 : myLastLoginTime.getTimeInMillis());
		// The pending-statuses list is written before the notification token, matching the read
		// order even though the fields are declared the other way round.
		dest.writeList(myPendingStatuses);
		dest.writeString(pushNotificationToken);
	}

	private void readFromParcel(Parcel in)
	{
		myStatus = in.readInt();
		mySessionToken = in.readString();
		myRegisteredDevicesHash = in.readString();
		myDeviceLabel = in.readString();
		long timeInMillis = in.readLong();
		if (timeInMillis > 0)
		{
			// Rebuilt in the default time zone. The instant is kept (1000 ms becomes one second
			// past the epoch), but any time zone the original Calendar had is not.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(timeInMillis);
			myLastLoginTime = c;
		}
		myPendingStatuses = new ArrayList<Integer>();
		in.readList(myPendingStatuses, null);
		pushNotificationToken = in.readString();
	}

}
