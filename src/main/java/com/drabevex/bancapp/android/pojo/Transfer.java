/*
 * Plain holder for one transfer or bill payment: type, destination account number, name and BSB,
 * biller, biller code, CRN, description, amount and source account. Only the destination name is
 * transformed. One getter URL-encodes it and the other returns it as stored.
 */
package com.drabevex.bancapp.android.pojo;

import com.drabevex.bancapp.android.managers.BankAccount;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Transfer {


    /**
     * Callers define what each type value means; nothing here checks it.
     */
    private int myType;
    private String myToAccoumtNum;
    private String myToAccoumtName;
    private String myBiller;
    private String myBillerCode;
    private String myCRN;
    private String myDescription;
    /**
     * Stored as a whole number, with no unit or conversion applied here.
     */
    private long myAmount;
    private BankAccount myFromAccount;
    private String myPayeeAccountNum;
    private String BSB;

    public Transfer() {

    }


    public String getDescription() {
        return myDescription;
    }

    public void setDescription(String description) {
        this.myDescription = description;
    }

    public BankAccount getFromAccount() {
        return myFromAccount;
    }

    public void setFromAccount(BankAccount fromAccount) {
        this.myFromAccount = fromAccount;
    }

    public String getPayeeAccountNum() {
        return myPayeeAccountNum;
    }

    public void setPayeeAccountNum(String payeeAccountNum) {
        this.myPayeeAccountNum = payeeAccountNum;
    }

    public String getBiller() {
        return myBiller;
    }

    public void setBiller(String biller) {
        this.myBiller = biller;
    }

    public String getBillerCode() {
        return myBillerCode;
    }

    public void setBillerCode(String billerCode) {
        this.myBillerCode = billerCode;
    }


    public String getCRN() {
        return myCRN;
    }

    public void setCRN(String CRN) {
        this.myCRN = CRN;
    }

    public long getAmount() {
        return myAmount;
    }

    public void setAmount(long amount) {
        this.myAmount = amount;
    }

    public int getType() {
        return myType;
    }

    public void setType(int type) {
        this.myType = type;
    }

    public String getToAccoumtNum() {
        return myToAccoumtNum;
    }

    public void setToAccoumtNum(String toAccoumtNum) {
        this.myToAccoumtNum = toAccoumtNum;
    }

    /**
     * Url encoded to string is returned to support special characters in the account name.
     *
     * @return
     */
    public String getToAccoumtName() {
        // URL Encode name
        try {
            // UTF-8 form encoding turns spaces into "+" and reserved characters into percent
            // escapes, so "Smith & Co" becomes "Smith+%26+Co".
            return URLEncoder.encode(myToAccoumtName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset, so this branch is not expected to run. If it does, the
            // raw name is returned unencoded.
            e.printStackTrace();
            return myToAccoumtName;
        }
    }

    /**
     * Unencoded account name for display in the receipt.
     *
     * @return
     */
    public String getToAccoumtNamereceipt() {
        // Returns the name exactly as set, for display, without the encoding that getToAccoumtName
        // applies.
        return myToAccoumtName;
    }

    public void setToAccoumtName(String toAccoumtName) {
        this.myToAccoumtName = toAccoumtName;
    }

    /**
     * @return the bSB
     */
    public String getBSB() {
        return BSB;
    }

    /**
     * @param bsb the bSB to set
     */
    public void setBSB(String bsb) {
        BSB = bsb;
    }

}
