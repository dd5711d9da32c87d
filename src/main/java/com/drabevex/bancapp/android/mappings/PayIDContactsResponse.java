/*
 * Wraps the response that lists the accounts and contacts available for PayID, together with a
 * status code. Gson fills the lists from the accountsInfo and contactsInfo keys, and a list stays
 * null when its key is missing.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayIDContactsResponse
{
	@SerializedName("status")
	private int status;
	@SerializedName("accountsInfo")
	private List<PayIDAccount> accounts;
	@SerializedName("contactsInfo")
	private List<PayIDContact> contacts;

	public List<PayIDAccount> getAccounts()
	{
		return this.accounts;
	}

	public void setAccounts(
		final List<PayIDAccount> accounts)
	{
		this.accounts = accounts;
	}

	public List<PayIDContact> getContacts()
	{
		return this.contacts;
	}

	public void setContacts(
		final List<PayIDContact> contacts)
	{
		this.contacts = contacts;
	}

	public int getStatus()
	{
		return this.status;
	}

	public void setStatus(
		final int status)
	{
		this.status = status;
	}

}
