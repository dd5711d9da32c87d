/*
 * Receives the result of adding or updating a PayID. It holds a numeric status, compared against
 * the constants below, plus an optional Challenge and the list of PayID records sent back.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayIDAddUpdateResponse
{
	public static final int ADD_PAY_ID_SUCCESSFUL = 2000;
	public static final int ADD_PAY_ID_CHALLENGE_REQUIRED = 3008;
	public static final int STATUS_CHALLENGE_RESPONSE_PENDING = 3000;

	@SerializedName("status")
	private int status;
	@SerializedName("challenge")
	private Challenge challenge;
	@SerializedName("payids")
	private List<PayID> payids;

	public int getStatus()
	{
		return this.status;
	}

	public void setStatus(
		final int status)
	{
		this.status = status;
	}

	public Challenge getChallenge()
	{
		return this.challenge;
	}

	public List<PayID> getPayIDs()
	{
		return this.payids;
	}

	/**
	 * Returns the first PayID, or null when the list is missing or empty, so callers need only one
	 * null check.
	 */
	public PayID getPayID()
	{
		if (this.payids != null && !this.payids.isEmpty())
		{
			return this.payids.get(0);
		}
		return null;
	}
}
