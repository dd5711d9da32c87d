/*
 * Holds a quick-balance reply: the current and available balances as long values and a status
 * string. Gson fills all three, and the class exposes them only through getters.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

public class QuickBalance
{
	@SerializedName("accountCurrentBalance")
	private long myCurrentBalance;
	@SerializedName("accountAvailableBalance")
	private long myAvailableBalance;
	@SerializedName("status")
	private String myStatus;

	public String getStatus()
	{
		return this.myStatus;
	}

	public long getCurrentBalance()
	{
		return this.myCurrentBalance;
	}

	public long getAvailableBalance()
	{
		return this.myAvailableBalance;
	}
}
