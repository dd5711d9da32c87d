package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

// A POJO for the removed device response
@SuppressWarnings("unused")
public class RemovedRegisteredDevice
{
	private static final int CURRENT_USER_NOT_LOGGED_OUT = 0;

	@SerializedName("status")
	private int myStatus;

	/**
	 * The hash string is held and returned as received.
	 */
	@SerializedName("registeredDevicesHash")
	private String myRegisteredDevicesHash;
	/**
	 * This maps the "currentUserLoggedOut" key, so isCurrentUserLoggedOut() returns true when that
	 * value is non-zero.
	 */
	@SerializedName("currentUserLoggedOut")
	private int myIsCurrentUserLoggedOut;

	public int getStatus()
	{
		return this.myStatus;
	}

	public boolean isCurrentUserLoggedOut()
	{
		return this.myIsCurrentUserLoggedOut != CURRENT_USER_NOT_LOGGED_OUT;
	}

	public String getRegisteredDevicesHash()
	{
		return this.myRegisteredDevicesHash;
	}
}
