/*
 * Holds one account as Gson fills it from the JSON keys named on its fields, with read-only
 * getters for everything except the detail list. myDetails has no serialized name and is the only
 * field with a setter, so callers can attach AccountDetail entries after parsing.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data model for AccountInfo
 */
public class AccountInfo {

    @SerializedName("accountNumber")
    private String myAccountNum;

    @SerializedName("accountLabel")
    private String myAccountLabel;

    @SerializedName("accountLabelEditable")
    private boolean myAccountLabelEditable;

    @SerializedName("accountBsb")
    private String myBsb;

    /**
     * Both balances are plain ints, and the code does no scaling or unit conversion on them.
     */
    @SerializedName("currentBalance")
    private int myCurrentBalance;

    @SerializedName("availableBalance")
    private int myAvailableBalance;

    @SerializedName("cbAccountCategoryCode")
    private String myAccountCategoryCode;

    @SerializedName("cbAccountSubCategoryCode")
    private String myAccountSubCategoryCode;

    /**
     * getDetails returns this same list reference, so changes made to it show through this object;
     * it stays null until setDetails runs unless parsing fills it.
     */
    private List<AccountDetail> myDetails;

    public String getAccountCategoryCode() {
        return myAccountCategoryCode;
    }

    public String getAccountNum()
    {
        return myAccountNum;
    }

    public String getBsb()
    {
        return myBsb;
    }

    public boolean isLabelEditable()
    {
        return myAccountLabelEditable;
    }

    public int getCurrentBalance()
    {
        return myCurrentBalance;
    }

    public int getAvailableBalance()
    {
        return myAvailableBalance;
    }

    public String getAccountLabel()
    {
        return myAccountLabel;
    }

	public String getAccountSubCategoryCode() {
		return myAccountSubCategoryCode;
	}

	public List<AccountDetail> getDetails() {
		return myDetails;
	}

	public void setDetails(List<AccountDetail> details) {
        myDetails = details;
    }
}
