/*
 * Describes one registered device with a label, an id, and a logged-in flag that is sent as an
 * int.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

// A POJO for each registered device
public class RegisteredDevice
{
	private static final int DEVICE_LOGGED_OUT = 0;

	@SerializedName("deviceLabel")
	private String myDeviceLabel;
	@SerializedName("deviceId")
	private String myDeviceId;
	@SerializedName("isLoggedIn")
	private int myIsLoggedIn;

	public boolean isLoggedIn()
	{
		// Any non-zero value counts as logged in, so 1 or 2 give true. A 0, including the default
		// 0 left when the key is missing, gives false.
		return this.myIsLoggedIn != DEVICE_LOGGED_OUT;
	}

	public String getDeviceLabel()
	{
		return this.myDeviceLabel;
	}

	public String getDeviceId()
	{
		return this.myDeviceId;
	}
}
